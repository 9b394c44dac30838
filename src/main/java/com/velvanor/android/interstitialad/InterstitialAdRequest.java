/*
 * An ad request as seen by the library: the loader that serves it, plus the error codes and error
 * values passed to listeners on failure.
 */
package com.velvanor.android.interstitialad;

public interface InterstitialAdRequest {
   enum ErrorCode {
       ADVERTISEMENT_UNAVAILABLE,
       GENERIC_ERROR,
       INTERNAL_ERROR,
       INVALID_REQUEST,
       NETWORK_ERROR
   }

   interface Error
   {
       ErrorCode getErrorCode();
       String getDescription();
   }

   /**
    * Immutable error value; InterstitialAd builds it for INVALID_REQUEST and INTERNAL_ERROR
    * failures.
    */
   class ErrorImpl implements Error
   {
       private ErrorImpl() {}
       public ErrorImpl(ErrorCode errorCode, String description)
       {
           this.errorCode = errorCode;
           this.description = description;
       }
       public ErrorCode getErrorCode()
       {
           return errorCode;
       }
       public String getDescription()
       {
           return description;
       }
       private ErrorCode errorCode;
       private String description;
   }

   InterstitialAdLoader getAdLoader();
}
