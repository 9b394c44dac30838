/*
 * Wraps Flurry's ad-space based interstitial API as a GenericInterstitialAd. The factory creates
 * one Util per ad space and shares it with every FlurryAd it makes. The Util registers one Flurry
 * listener with FlurryAdUtil and forwards its callbacks to whichever FlurryAd last called prepare.
 * prepare and show check that FlurryAdUtil is ready, start a fetch or display for the ad space,
 * and store the listener that later callbacks are delivered to.
 */
package com.velvanor.android.app.interstitialad;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.velvanor.android.app.flurry.ad.FlurryAdUtil;

public class FlurryAd implements GenericInterstitialAd {
    static class Util {
        private String adSpace;
        private FlurryAd ad;
        /**
         * The string argument of each callback is ignored; routing relies only on the ad held in
         * this Util.
         */
        private FlurryAdListener adListener = new FlurryAdUtil.FlurryNullAdListener() {
            @Override
            public void onAdClosed(String s) {
                if (ad != null) {
                    ad.onDismiss();
                }
            }

            @Override
            public void onApplicationExit(String s) {
                if (ad != null) {
                    ad.onLeaveApplication();
                }
            }

            @Override
            public void spaceDidFailToReceiveAd(String s) {
                if (ad != null) {
                    ad.onFailedToReceiveAd();
                }
            }

            @Override
            public void spaceDidReceiveAd(String s) {
                if (ad != null) {
                    ad.onReceiveAd();
                }
            }
        };

        Util(String adSpace) {
            this.adSpace = adSpace;
        }

        String getAdSpace() {
            return adSpace;
        }

        /**
         * Replaces any earlier ad, so if two FlurryAds from the same factory both call prepare,
         * only the second receives callbacks.
         */
        void setAd(FlurryAd ad) {
            this.ad = ad;
        }

        /**
         * Registers under the ad space key; the factory's constructor calls this once.
         */
        void activateListener() {
            FlurryAdUtil.getInstance().putAdListener(adSpace, adListener);
        }
    }

    @SuppressWarnings("unused")
    private FlurryAd() {
    }

    /**
     * Constructor.
     *
     * @param util {@link FlurryAd.Util} instance.
     */
    FlurryAd(Util util) {
        this.util = util;
    }

    private Util util;

    private String getAdSpace() {
        return util.getAdSpace();
    }

    private PrepareListener prepareListener;

    @Override
    public boolean prepare(Activity activity, PrepareListener prepareListener) {
        if (!FlurryAdUtil.getInstance().isReady()) {
            return false;
        }

        if (TextUtils.isEmpty(getAdSpace())) {
            return false;
        }
        // Binding happens only after both checks pass, so a prepare that returns false leaves
        // callbacks going to the previous ad.
        util.setAd(this);
        this.prepareListener = prepareListener;
        // A fresh FrameLayout is passed as the container for each fetch and is not kept
        // afterwards.
        FrameLayout viewGroup = new FrameLayout(activity);
        FlurryAds.fetchAd(activity, getAdSpace(), viewGroup, FlurryAdSize.FULLSCREEN);
        return true;
    }

    @Override
    public void cancelPreparation() {
        // Do nothing.
    }

    @Override
    public boolean isReadyToShow() {
        return FlurryAdUtil.getInstance().isReady() && FlurryAds.isAdReady(util.getAdSpace());
    }

    private ShowListener showListener;

    @Override
    public boolean show(Activity activity, ShowListener showListener) {
        if (!isReadyToShow()) {
            return false;
        }
        this.showListener = showListener;
        FrameLayout viewGroup = new FrameLayout(activity);
        FlurryAds.displayAd(activity, util.getAdSpace(), viewGroup);
        return true;
    }

    /**
     * The prepare listener is cleared after its first callback, so a second callback from Flurry
     * for the same prepare is dropped.
     */
    private void onReceiveAd() {
        if (prepareListener != null) {
            prepareListener.onReceiveAd(this);
        }
        prepareListener = null;
    }

    private void onFailedToReceiveAd() {
        if (prepareListener != null) {
            prepareListener.onFailedToReceiveAd(this);
        }
        prepareListener = null;
    }

    private void onDismiss() {
        if (showListener != null) {
            showListener.onDismiss(this);
        }
        showListener = null;
    }

    /**
     * Unlike onDismiss, this keeps the show listener, so the dismiss that follows leaving the app
     * is still delivered.
     */
    private void onLeaveApplication() {
        if (showListener != null) {
            showListener.onLeaveApplication(this);
        }
    }

    @Override
    public void destroy() {
        // Do nothing.
    }
}
