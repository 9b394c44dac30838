/*
 * Single-use entry point for one interstitial. loadAd starts the request's loader, and a
 * successful result is checked and stored by didLoad and reported through onReceiveAd. show then
 * hands the stored link and image to a new AdPresenter. A second call to either loadAd or show
 * throws. The close button image comes from the instance first, then from a process-wide provider,
 * and otherwise the presenter draws its own.
 */
package com.velvanor.android.interstitialad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.animation.Animation;

public class InterstitialAd {

    public interface DrawableProvider {
        Drawable getCloseButtonImageDrawable();
    }

    @Deprecated
    public static Animation HIDE_ANIMATION_NONE = InterstitialAdShowOptions.HIDE_ANIMATION_NONE;

    private Activity activity;
    private InterstitialAdLoader adLoader;
    private boolean loadingStarted;
	private boolean isLoaded;
    private InterstitialAdListener adListener;
    private Drawable adImageDrawable;
    private Uri linkUri;
    private Drawable closeButtonImageDrawable;
    private Animation hideAnimation;
    private AdPresenter presenter;

    /**
     * Static, so it is shared by every ad in the process.
     */
    private static DrawableProvider defaultCloseButtonImageDrawableProvider;

    private InterstitialAd() {
	this(null);
    }

    public InterstitialAd(Activity activity) {
	this.activity = activity;
    }

    public void setAdListener(InterstitialAdListener adListener) {
	this.adListener = adListener;
    }

    public void setCloseButtonImageDrawable(Drawable drawable) {
    	closeButtonImageDrawable = drawable;
    }

    public static void setDefaultCloseButtonImageDrawableProvider(DrawableProvider provider) {
        defaultCloseButtonImageDrawableProvider = provider;
    }

    public static DrawableProvider getDefaultCloseButtonImageDrawableProvider() {
        return defaultCloseButtonImageDrawableProvider;
    }

    public void loadAd(final InterstitialAdRequest request) {
    	// The listener is called without a null check, so setAdListener must come first. The flag
    	// is set before the request is read, so even a failed attempt uses up the single call.
    	if (loadingStarted)
    		throw new IllegalStateException("loadAd() can be called once and only once for a InterstitialAd instance");
		loadingStarted = true;

		adLoader = request.getAdLoader();
		// A request without a loader fails at once with INVALID_REQUEST.
		if (adLoader == null) {
    		adListener.onFailedToReceiveAd(this, new InterstitialAdRequest.ErrorImpl(InterstitialAdRequest.ErrorCode.INVALID_REQUEST,""));
    		return;
    	}
    	adLoader.start(new InterstitialAdLoader.ResultListener() {
    		public void onError(InterstitialAdLoader loader, InterstitialAdRequest.Error error) {
    			adListener.onFailedToReceiveAd(InterstitialAd.this, error);
    			return;
    		}

    		public void onSuccess(InterstitialAdLoader loader, InterstitialAdSpec spec) {
    			didLoad(spec.getLinkUri(), spec.getImageDrawable());
    		}
    	});
    }
    
    /**
     * Valid only after loadAd has obtained a loader; before that adLoader is null.
     */
    public void stopLoading() {
    	adLoader.cancel();
    }

    public boolean isReady() {
    	return isLoaded;
    }

    public void show()
	{
		show((Animation)null);
	}

    public void show(Animation showAnimation) {
	// Always full-screen style; a null animation is replaced by the default slide-up in
	// AdPresenter.show.
	InterstitialAdShowOptions options = new InterstitialAdShowOptions(InterstitialAdShowOptions.Style.FULLSCREEN_FIT_XY);
	options.showAnimation = showAnimation;
	show(options);
    }

    public void show(InterstitialAdShowOptions options)
    {
    	if (!isReady()) {
    		throw new IllegalStateException("cannot show a InterstitialAd that is not ready");
    	}
    	if (presenter != null) {
    		throw new IllegalStateException("show() can be called once and only once for a InterstitialAd instance");
    	}

		// A value from the deprecated setter overrides the options' hide animation, on a copy so
		// the caller's object stays unchanged.
		if (hideAnimation != null) {
		    InterstitialAdShowOptions opts = new InterstitialAdShowOptions(options);
		    opts.hideAnimation = hideAnimation;
		    options = opts;
		}

    	presenter = new AdPresenter(this, options);
    	presenter.setLinkUri(linkUri);
    	presenter.setAdImageDrawable(adImageDrawable);

    	Drawable closeBtnDrawable = closeButtonImageDrawable;
    	if (closeBtnDrawable == null && getDefaultCloseButtonImageDrawableProvider() != null) {
    	   closeBtnDrawable = getDefaultCloseButtonImageDrawableProvider().getCloseButtonImageDrawable();
    	}
    	if (closeBtnDrawable != null) {
    	   presenter.setCloseButtonImageDrawable(closeBtnDrawable);
    	}

    	// The presenter now holds the link and image; isReady is unaffected by this and stays
    	// true.
    	linkUri = null;
    	adImageDrawable = null;
    	presenter.show();
    }

    @Deprecated
    public void setHideAnimation(Animation hideAnimation) {
	this.hideAnimation = hideAnimation;
    }

    void didLoad(Uri linkUri, Drawable adImageDrawable) {
		// Both values are required; otherwise INTERNAL_ERROR is reported and isReady stays false.
		// isLoaded is set before onReceiveAd, so show() may be called from inside that callback.
		if (linkUri == null || adImageDrawable == null) {
			adListener.onFailedToReceiveAd(this, new InterstitialAdRequest.ErrorImpl(InterstitialAdRequest.ErrorCode.INTERNAL_ERROR,"data corrupted"));
			return;
		}
		isLoaded = true;
		this.linkUri = linkUri;
		this.adImageDrawable = adImageDrawable;
		adListener.onReceiveAd(this);
    }

    Activity getActivity() {
    	return activity;
    }

    InterstitialAdListener getAdListener() {
    	return adListener;
    }
}
