/*
 * Base Application that, in onCreate, sets up app-wide ad, component-mapping and notification
 * services before any activity runs. The class map is filled from the manifest and then from
 * subclass overrides. The banner backend from getBannerAdConfig is combined with optional bead
 * backends and installed on the AdManager singleton. Home-icon ads are switched off when
 * isAdvertisementEnabled returns false, which subclasses may override to gate the ad paths that
 * consult it. Mediator links come from a helper built lazily from getMediatorWebConfig, and
 * pull-notification calls go to a single manager owned by the application.
 */
package com.velvanor.android.app;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.velvanor.android.app.bead.EasyBead;
import com.velvanor.android.easyadkit.AdManager;
import com.velvanor.android.homeiconad.sgapi.SGHomeIconAdView;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.helper.backflip.BackflipAdServerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

abstract public class AbstractSGApplication extends Application implements
		IsAdvertisementEnabled {

	public AbstractSGApplication() {
		super();
	}

	
	
	/**
	 * A single manager for the life of the process; checkForUpdate, pullNotification and
	 * subclasses using getPullNotificationManager all share it.
	 */
	private PullNotificationManager pullNotificationManager = new PullNotificationManager();
	
	
	
	

	@Override
	public void onCreate() {
		super.onCreate();

		// Order matters to subclasses: the class map is ready first, and setupAdManager and
		// setupHomeIconAdView both read isAdvertisementEnabled, so that override must not depend
		// on state set only after onCreate.
		setupComponentClassMap();
		setupBackflip();
		setupAdManager();
		setupHomeIconAdView();
		setupPushNotification();
	}



	/**
	 * The manifest scan runs before registerComponentClassMappings so subclass registrations sit
	 * on top of it: an explicit mapping wins over the manifest lookup for the same base name.
	 */
	protected final void setupComponentClassMap() {
		setupComponentClassMapWithApplicationManifest();
		registerComponentClassMappings(ComponentClassMap.getInstance());
	}



	/**
	 * Hook for apps whose components live outside the app package; override it to call the
	 * Pattern[] overload with patterns for those class names.
	 */
	protected void setupComponentClassMapWithApplicationManifest() {
		setupComponentClassMapWithApplicationManifest(new Pattern[]{});
	}

	
	
	protected final void setupComponentClassMapWithApplicationManifest(Pattern[] additionalPackages) {
	    try {
        	ComponentClassMap.getInstance().setup(getApplicationContext(), additionalPackages);
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        // A failure is only logged; the map then holds no manifest names, and lookups answer
	        // only for explicitly registered classes.
	        android.util.Log.w(getClass().getSimpleName(), e);
	    }
	}

	
	
	/**
	 * Empty by default; subclasses register overrides here, for example through
	 * CCM.newSetupHelper.
	 */
	protected void registerComponentClassMappings(ComponentClassMap componentClassMap) {
	}

	

	@Override
	public boolean isAdvertisementEnabled() {
		return true;
	}
	
	

	/**
	 * Backflip ads take the Middleflip show options but keep Backflip's own hide animation. The
	 * Middleflip options are passed through the InterstitialAdShowOptions constructor before
	 * hideAnimation is overwritten, so the write lands on that new object rather than on the
	 * instance returned for Middleflip.
	 */
	private void setupBackflip() {
	    BackflipAdServerFactory.setDefaultVersion(1);
	    
	    SGAdInterstitialAdPresenter presenter = SGAdInterstitialAdPresenter.getDefaultInstance();
	    InterstitialAdShowOptions backflipShowOptions = presenter.getShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Backflip);
	    InterstitialAdShowOptions middleflipShowOptions = new InterstitialAdShowOptions(presenter.getShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Middleflip));
	    
	    middleflipShowOptions.hideAnimation = backflipShowOptions.hideAnimation;
	    presenter.setShowOptionsForAdType(SGAdInterstitialAdRequest.AdType.Backflip, middleflipShowOptions);
	}


	
	/**
	 * A missing banner backend becomes a NullBackend, so AdManager always receives a non-null
	 * backend. When bead backends exist, the main backend is wrapped in an aggregate, or reused if
	 * it already is one, in which case the beads are appended to that same object. Only the main
	 * backend can become the fragment backend. Example: ads enabled, a Mopub config and the bead
	 * SDK present give an aggregate of [Mopub, exit manager, optional manager].
	 */
	protected AdManager setupAdManager() {
		AdManager.Backend mainBackend = getAdManagerBackend();
		if (mainBackend == null) {
			mainBackend = new AdManager.NullBackend();
		}

		AdManager.Backend backend;
		Collection<AdManager.Backend> beadBackends = getBeadAdBackends();
		if (beadBackends != null) {
			AggregateAdManagerBackend aggregateBackend;
			if (!(mainBackend instanceof AggregateAdManagerBackend)) {
				aggregateBackend = new AggregateAdManagerBackend(new AdManager.Backend[] { mainBackend });
			}
			else {
				aggregateBackend = (AggregateAdManagerBackend) mainBackend;
			}
			aggregateBackend.addAll(beadBackends);
			backend = aggregateBackend;
		}
		else {
			backend = mainBackend;
		}
			
		AdManager adManager = AdManager.getInstance();
		adManager.setBackend(backend);
		if (mainBackend instanceof AdManager.FragmentBackend) {
			adManager.setFragmentBackend((AdManager.FragmentBackend) mainBackend); 
		}
		return adManager;
	}



	/**
	 * Null when ads are off; BannerAdUtil can also return null for an unusable config, and
	 * setupAdManager treats both cases the same.
	 */
	protected AdManager.Backend getAdManagerBackend() {
		return !isAdvertisementEnabled() ? null :
			BannerAdUtil.newAdManagerBackend(getApplicationContext(), getBannerAdConfig());
	}

	protected abstract BannerAdConfig getBannerAdConfig();

	
	/**
	 * Needs both the app-wide switch and an available bead SDK.
	 */
	protected boolean isBeadAdEnabled() {
		return isAdvertisementEnabled() && EasyBead.isBeadSdkAvailable();
	}

	protected Collection<AdManager.Backend> getBeadAdBackends() {
		if (!isBeadAdEnabled()) {
			// Turns EasyBead off even when the SDK is present but ads are disabled; the null
			// result tells setupAdManager to skip aggregation.
			EasyBead.setEnabled(false);
			return null;
		}

		List<AdManager.Backend> result = new ArrayList<AdManager.Backend>();
		result.add(EasyBead.getExitManager());
		result.add(EasyBead.getOptionalManager());
		return result;
	}


	
	/**
	 * Can only turn home-icon ads off; when ads are enabled, the view's own setting is left
	 * untouched.
	 */
	protected void setupHomeIconAdView() {
		if (!isAdvertisementEnabled()) {
			SGHomeIconAdView.setAdvertisementEnabled(false);
		}
	}
	
	

	public void checkForUpdate(Context context) {
		pullNotificationManager.checkForUpdate(context);
	}

	public void pullNotification(Context context) {
		pullNotificationManager.pullNotification(context);
	}
	
	protected PullNotificationManager getPullNotificationManager() {
		return pullNotificationManager;
	}

	
	
	/**
	 * Built on the first getMediatorWebUtil call and reused afterwards, so getMediatorWebConfig is
	 * read only once.
	 */
	private MediatorWebUtil mediatorWebUtil;

	
	
	protected MediatorWebUtil getMediatorWebUtil() {
		if (mediatorWebUtil == null) {
			mediatorWebUtil = new MediatorWebUtil(getApplicationContext(), getMediatorWebConfig());
		}

		return mediatorWebUtil;
	}
	
	public static class MediatorWebConfig extends MediatorWebUtil.Config {
	}
	
	protected abstract MediatorWebConfig getMediatorWebConfig();

	protected String getMediatorWebHost() {
		return getMediatorWebUtil().getMediatorWebHost();
	}

	protected String getMediatorWebCode() {
		return getMediatorWebUtil().getMediatorWebCode();
	}

	protected String getMediatorMoreAppsPageName() {
		return getMediatorWebUtil().getMediatorMoreAppsPageName();
	}

	public Uri getMediatorUri() {
		return getMediatorWebUtil().getMediatorUri();
	}

	public Uri getMediatorHelpUri() {
		return getMediatorWebUtil().getMediatorHelpUri();
	}

	public Uri getMediatorAboutUri() {
		return getMediatorWebUtil().getMediatorAboutUri();
	}

	public Uri getMoreAppsUri() {
		return getMediatorWebUtil().getMoreAppsUri();
	}

	
	
	private String getString(String name, String defaultValue) {
		return ResUtil.getString(this, name, defaultValue);
	}

	
	
	public Uri getViralTwitterUri() {
		// The three values come from named string resources with an empty default. Every parameter
		// is appended even when it is empty, and Uri.Builder percent-encodes each value.
		String text  = getString("viral_twitter_text", "");
		String url   = getString("viral_twitter_url", "");
		String tags  = getString("viral_twitter_hashtags", "");

		Uri twitterUri = Uri.parse("https://twitter.com/intent/tweet");
		twitterUri = twitterUri.buildUpon()
		               .appendQueryParameter("text", text)
		               .appendQueryParameter("url", url)
		               .appendQueryParameter("hashtags", tags)
		               .build();
		return twitterUri;
	}

	
	
	/**
	 * Reports only whether a non-empty sender id resource exists; a null or empty value yields
	 * false.
	 */
	protected boolean setupPushNotification() {
		String senderId = getString("push_notification_sender_id", null);
		return !TextUtils.isEmpty(senderId);
	}
	

	
	public boolean openUrlInBrowserApp(Context context, String url) {
		return openUriInBrowserApp(context, Uri.parse(url));
	}
	
	/**
	 * The BROWSABLE category limits matching to activities that accept links from a browser. Only
	 * ActivityNotFoundException is turned into false; other exceptions from startActivity
	 * propagate.
	 */
	public boolean openUriInBrowserApp(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		boolean result = true;
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			result = false;
		}
		
		return result;
	}


	
	public static class BannerAdConfig extends BannerAdUtil.Config {
	}

		
}
