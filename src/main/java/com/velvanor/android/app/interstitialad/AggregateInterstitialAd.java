/*
 * Combines two interstitial ads into one, loading both at once and preferring the primary. prepare
 * gives the same internal listener to both ads. That listener records each one's load status and
 * reports a single result to the caller: once the primary has loaded, or once the primary has
 * failed and the secondary has settled. show tries the primary first and falls back to the
 * secondary, and destroy releases both ads and clears the references.
 */
package com.velvanor.android.app.interstitialad;

import android.app.Activity;

/**
 * {@link GenericInterstitialAd} to aggregate, or to use 2 {@link GenericInterstitialAd} as preferred one and secondary one.
 */
public class AggregateInterstitialAd implements GenericInterstitialAd {
    @SuppressWarnings("unused")
    private AggregateInterstitialAd() {}

    /**
     * Construct AggregateInterstitialAd.
     *
     * @param primary   preferred {@link GenericInterstitialAd}
     * @param secondary secondary {@link GenericInterstitialAd}
     */
    public AggregateInterstitialAd(GenericInterstitialAd primary, GenericInterstitialAd secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The factory keeps these non-null by substituting a NullInterstitialAd when a source yields
     * no ad; destroy sets both to null.
     */
    private GenericInterstitialAd primary = null;
    private GenericInterstitialAd secondary = null;

    @Override
    public boolean prepare(Activity activity, final PrepareListener listener) {
        // Each prepare call gets its own listener holding the status of both loads, so a later
        // prepare starts fresh with both statuses at Loading.
        PrepareListener internalPrepareListener = new PrepareListener() {
            private LoadStatus primaryStatus = LoadStatus.Loading;
            private LoadStatus secondaryStatus = LoadStatus.Loading;
            // Makes the caller's listener fire at most once per prepare, even when both ads call
            // back.
            private boolean listenerInvoked = false;

            private void invokeListenerIfNeeded(GenericInterstitialAd genericInterstitialAd) {
                if (listenerInvoked) {
                    return;
                }
                // The primary wins as soon as it loads, whatever state the secondary is in.
                if (primaryStatus == LoadStatus.Loaded) {
                    listenerInvoked = true;
                    listener.onReceiveAd(AggregateInterstitialAd.this);
                    return;
                }
                // While the primary is still loading nothing is reported, even if the secondary
                // has already loaded. For example, secondary Loaded then primary Failed reports
                // onReceiveAd on the primary's failure callback.
                if (primaryStatus == LoadStatus.Loading) {
                    return;
                }
                // Reached only after the primary failed: secondary Loaded reports success, Failed
                // reports failure, and Loading waits for the secondary's callback.
                switch (secondaryStatus) {
                    case Loading:
                        break;
                    case Loaded:
                        listenerInvoked = true;
                        listener.onReceiveAd(AggregateInterstitialAd.this);
                        break;
                    case Failed:
                        listenerInvoked = true;
                        listener.onFailedToReceiveAd(AggregateInterstitialAd.this);
                        break;
                }
            }

            @Override
            public void onReceiveAd(GenericInterstitialAd genericInterstitialAd) {
                // Callbacks are matched by identity against the current fields, and a callback
                // from any other ad is ignored.
                if (genericInterstitialAd == primary) {
                    primaryStatus = LoadStatus.Loaded;
                    invokeListenerIfNeeded(primary);
                } else if (genericInterstitialAd == secondary) {
                    secondaryStatus = LoadStatus.Loaded;
                    invokeListenerIfNeeded(secondary);
                }
            }

            @Override
            public void onFailedToReceiveAd(GenericInterstitialAd genericInterstitialAd) {
                if (genericInterstitialAd == primary) {
                    primaryStatus = LoadStatus.Failed;
                    invokeListenerIfNeeded(primary);
                } else if (genericInterstitialAd == secondary) {
                    secondaryStatus = LoadStatus.Failed;
                    invokeListenerIfNeeded(secondary);
                }
            }
        };

        boolean primaryStart = primary.prepare(activity, internalPrepareListener);
        // An ad that returns false here may never call back, so it counts as failed once the
        // other one has started.
        boolean secondaryStart = secondary.prepare(activity, internalPrepareListener);
        // If neither ad started, no status changes, the caller's listener is never called, and
        // false is returned.
        if (primaryStart != secondaryStart) {
            internalPrepareListener.onFailedToReceiveAd(primaryStart ? secondary : primary);
        }
        return primaryStart || secondaryStart;
    }

    @Override
    public void cancelPreparation() {
        primary.cancelPreparation();
        secondary.cancelPreparation();
    }

    @Override
    public boolean isReadyToShow() {
        return primary.isReadyToShow() || secondary.isReadyToShow();
    }

    @Override
    public boolean show(Activity activity, ShowListener showListener) {
        // A primary that reports ready but whose show returns false still falls through to the
        // secondary.
        if (primary.isReadyToShow() && primary.show(activity, showListener)) {
            return true;
        }
        if (secondary.isReadyToShow() && secondary.show(activity, showListener)) {
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        // The null checks make a second destroy call do nothing.
        if (primary != null) {
            primary.destroy();
            primary = null;
        }
        if (secondary != null) {
            secondary.destroy();
            secondary = null;
        }
    }


    /**
     * The enum to detect load status.
     */
    enum LoadStatus {
        Loading, Loaded, Failed
    }
}
