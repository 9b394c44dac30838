/*
 * Builds an AggregateInterstitialAd from one ad taken from each of two factories, so the pair is
 * loaded and shown as a single ad.
 */
package com.velvanor.android.app.interstitialad;

public class AggregateInterstitialAdFactory implements GenericInterstitialAdFactory {
    @SuppressWarnings("unused")
    private AggregateInterstitialAdFactory() {
    }

    /**
     * Constructor.
     *
     * @param primary   primary {@link GenericInterstitialAdFactory}
     * @param secondary secondary {@link GenericInterstitialAdFactory}
     */
    public AggregateInterstitialAdFactory(GenericInterstitialAdFactory primary, GenericInterstitialAdFactory secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    private GenericInterstitialAdFactory primary;
    private GenericInterstitialAdFactory secondary;

    @Override
    public GenericInterstitialAd newAd() {
        GenericInterstitialAd primaryObj = primary.newAd();
        GenericInterstitialAd secondaryObj = secondary.newAd();
        // A factory that returns null, such as NullInterstitialAdFactory or a GmsAdFactory with an
        // empty ID, is replaced by a NullInterstitialAd. Its prepare returns false, so the
        // aggregate treats that side as failed at once.
        GenericInterstitialAd actualPrimary = primaryObj != null ? primaryObj :
                new NullInterstitialAd();
        GenericInterstitialAd actualSecondary = secondaryObj != null ? secondaryObj :
                new NullInterstitialAd();
        return new AggregateInterstitialAd(actualPrimary, actualSecondary);
    }
}
