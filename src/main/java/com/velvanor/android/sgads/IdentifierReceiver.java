/*
 * Callback that receives the advertising identifier once retrieval ends; the identifier can be
 * null.
 */
package com.velvanor.android.sgads;

public interface IdentifierReceiver {

    public void onReceiveIdentifier(String identifier);



}
