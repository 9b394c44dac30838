/*
 * Fetches an ad and reports either an InterstitialAdSpec or an error to the listener passed to
 * start.
 */
package com.velvanor.android.interstitialad;

public interface InterstitialAdLoader {
    public interface ResultListener {
        void onError(InterstitialAdLoader loader, InterstitialAdRequest.Error error);
        void onSuccess(InterstitialAdLoader loader, InterstitialAdSpec adSpec);
    }

    void start(ResultListener listener);
    void cancel();
}
