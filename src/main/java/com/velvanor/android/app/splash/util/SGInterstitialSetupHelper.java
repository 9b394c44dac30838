/*
 * Fluent configurator for the interstitial ad library that writes its settings straight into
 * process-wide shared objects instead of into this helper. Those objects are the ad server
 * factory's default version, the default presenter's show options, the default close-button image
 * and the shared request configuration. Each setter applies its change immediately and returns
 * this, so calls chain freely, but later calls overwrite the global values set by earlier ones.
 */
package com.velvanor.android.app.splash.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAd.DrawableProvider;
import com.velvanor.android.interstitialad.InterstitialAdShowOptions;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest.AdType;
import com.velvanor.android.interstitialad.sgapi.mediation.SGInterstitialConfiguration;
import com.velvanor.helper.backflip.BackflipAdServerFactory;
import com.velvanor.util.Common;

public class SGInterstitialSetupHelper {
		private Context context;
		
		private SGInterstitialSetupHelper() {}
		public SGInterstitialSetupHelper(Context context) {
			this.context = context;
		}
		
		private String packageId, clientId;
		
		/**
		 * Sets the ad server version, adjusts Backflip presentation and installs the close image
		 * from Common; calling closeButtonImage afterwards replaces that image.
		 */
		public SGInterstitialSetupHelper useCommonOptions() {
			setupBackflipAdServerFactory();
			setupPresentationOptions();
			closeButtonImage(Common.getAdCloseImgResource(context));
			return this;
		}
		public SGInterstitialSetupHelper packageId(String packageId) {
			this.packageId = packageId;
			// Re-applies both ids to the shared configuration, so packageId and clientId can be
			// set in either order and both end up applied.
			setupClientAttributes();
			return this;
		}
		public SGInterstitialSetupHelper clientId(String clientId) {
			this.clientId = clientId;
			setupClientAttributes();
			return this;
		}
		public SGInterstitialSetupHelper closeButtonImage(int drawableId) {
			// A zero id clears the default provider by passing null.
			if (drawableId == 0) {
				return closeButtonImage(null);
			} else {
				// The provider holds the application context and loads the drawable from resources
				// each time it is asked.
				final Context appContext = context.getApplicationContext();
				return closeButtonImage(new DrawableProvider() {
					@Override
					public Drawable getCloseButtonImageDrawable() {
						return appContext.getResources().getDrawable(drawableId);
					}
				});
			}
		}
		public SGInterstitialSetupHelper closeButtonImage(DrawableProvider provider) {
			InterstitialAd.setDefaultCloseButtonImageDrawableProvider(provider);
			return this;
		}
		
		private void setupBackflipAdServerFactory() {
			BackflipAdServerFactory.setDefaultVersion(1);
		}
		private void setupPresentationOptions() {
			SGAdInterstitialAdPresenter presenter = SGAdInterstitialAdPresenter.getDefaultInstance();
			InterstitialAdShowOptions backflipOptions = presenter.getShowOptionsForAdType(AdType.Backflip);
			// Backflip ends up with the Middleflip show options but keeps its own hide animation.
			InterstitialAdShowOptions otherOptions = new InterstitialAdShowOptions(presenter.getShowOptionsForAdType(AdType.Middleflip));
			otherOptions.hideAnimation = backflipOptions.hideAnimation;
			presenter.setShowOptionsForAdType(AdType.Backflip, otherOptions);
		}
		private void setupClientAttributes() {
			SGInterstitialConfiguration config = SGInterstitialConfiguration.getSharedInstance();
			setupClientAttributes(config, AdType.Backflip);
			setupClientAttributes(config, AdType.Middleflip);
		}
		private void setupClientAttributes(SGInterstitialConfiguration config, AdType adType)
		{
			SGInterstitialConfiguration.ClientAttributes options = new SGInterstitialConfiguration.ClientAttributes(config.getRequestOptions(adType));
			// Empty values keep whatever the shared configuration already held, so a field can't
			// be cleared here; for example, setting only packageId "p" leaves the existing
			// clientId in place.
			if (!TextUtils.isEmpty(packageId)) {
				options.packageId = packageId;
			}
			if (!TextUtils.isEmpty(clientId)) {
				options.clientId = clientId;
			}
			config.setRequestOptions(adType, options);
		}

	} // class
