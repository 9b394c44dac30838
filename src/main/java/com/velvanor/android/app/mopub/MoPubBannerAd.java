/*
 * Wraps a MoPubView as a GenericBannerAd: the constructor sets the ad unit id and registers this
 * object as the view's banner listener. load starts a request. The first loaded or failed callback
 * notifies the load listener, then clears it so it is notified only once. getLoadedAdView hands
 * out the view only after a successful load.
 */
package com.velvanor.android.app.mopub;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.velvanor.android.app.bannerad.GenericBannerAd;

public class MoPubBannerAd implements MoPubView.BannerAdListener, GenericBannerAd {
    private MoPubView adView;
    private boolean isLoaded;
    private GenericBannerAd.LoadListener loadListener;

    private MoPubBannerAd() {}
    public MoPubBannerAd(Context context, String adUnitId) {
        adView = new MoPubView(context);
        adView.setAdUnitId(adUnitId);
        adView.setBannerAdListener(this);
    }

    protected MoPubView getAdView() {
        return adView;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public View getLoadedAdView() {
        // Null until onBannerLoaded sets isLoaded; nothing sets it back to false, so a later
        // failure still leaves the view available.
        return isLoaded ? adView : null;
    }

    @Override
    public void load() {
        adView.loadAd();
    }

    @Override
    public void destroy() {
        if (null != adView) {
            adView.destroy();
        }
    }

    @Override
    public void setLoadListener(GenericBannerAd.LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        if (loadListener != null) {
            loadListener.onFailed(this);
            // Clearing the listener means later callbacks, such as further loads or failures of
            // the same view, notify no one.
            loadListener = null;
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        isLoaded = true;
        if (loadListener != null) {
            loadListener.onLoaded(this);
            loadListener = null;
        }
    }

}
