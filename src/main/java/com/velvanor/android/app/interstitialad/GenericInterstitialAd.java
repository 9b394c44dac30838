package com.velvanor.android.app.interstitialad;

import android.app.Activity;

public interface GenericInterstitialAd {
    /**
     * Exactly one of these callbacks is expected for each prepare call that returned true.
     */
    interface PrepareListener {
        /**
         * Invoked when an ad is fetched and ready to be shown to the user.
         *
         * @param ad the instance that invoked this method.
         */
        void onReceiveAd(GenericInterstitialAd ad);

        /**
         * Invoked when the system fails to receive an ad.
         *
         * @param ad the instance that invoked this method.
         */
        void onFailedToReceiveAd(GenericInterstitialAd ad);
    }

    /**
     * onLeaveApplication may come before onDismiss. Both are for the same show.
     */
    interface ShowListener {
        /**
         * Invoked when the ad is closing, and control is being returned to the application.
         *
         * @param ad the instance that invoked this method.
         */
        void onDismiss(GenericInterstitialAd ad);

        /**
         * Invoked when a user is about to leave the application.
         *
         * @param ad the instance that invoked this method.
         */
        void onLeaveApplication(GenericInterstitialAd ad);
    }

    /**
     * Start interstitial ad preparation.
     *
     * @param activity         {@link android.app.Activity} that is associated with this.
     * @param prepareListener listener for callback.
     * @return true if prepare started.
     */
    boolean prepare(Activity activity, final PrepareListener prepareListener);

    /**
     * Cancel prepare.
     */
    void cancelPreparation();

    /**
     * true if interstitial ad is ready.
     *
     * @return true if interstitial ad is ready.
     */
    boolean isReadyToShow();

    /**
     * Show interstitial ad.
     *
     * @param activity     {@link android.app.Activity}
     * @param showListener {@link com.velvanor.android.app.interstitialad.GenericInterstitialAd.ShowListener}
     * @return true if success showing ad.
     */
    boolean show(Activity activity, final ShowListener showListener);

    /**
     * Destroy instance related to the ad.
     */
    void destroy();
}
