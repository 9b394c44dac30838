/*
 * Builds interstitial ad requests backed by a BackflipAdServer chosen by ad type, and hands out
 * loaders that each fetch one advertisement. A caller makes a request with newAdRequest, takes a
 * loader from getAdLoader and calls start with a listener. The server's success result becomes an
 * Ad holding the image drawable and the parsed link, and any server error is reported as a generic
 * error carrying the server's description. The Context overload fills in the client id from an
 * already retrieved advertising identifier before delegating to the factory overload.
 */
package com.velvanor.android.interstitialad.sgapi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.velvanor.android.interstitialad.InterstitialAdLoader;
import com.velvanor.android.interstitialad.InterstitialAdRequest;
import com.velvanor.android.interstitialad.InterstitialAdSpec;
import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.helper.backflip.Advertisement;
import com.velvanor.helper.backflip.BackflipAdServer;
import com.velvanor.helper.backflip.BackflipAdServerFactory;
import com.velvanor.helper.backflip.BackflipAdServerImpl;

/**
 * 広告へのアクセスに関する制御を提供する
 */
public class SGAdInterstitialAdRequest implements InterstitialAdRequest {

	/**
	 * Selects the server: Backflip uses the factory's one-argument newServer, Middleflip uses
	 * URI_MIDDLEFLIP.
	 */
	static public enum AdType {
		Backflip,
		Middleflip,
	};
	
	/**
	 * Shared by all requests made through the Context overload; replacing it affects only later
	 * requests.
	 */
	private static BackflipAdServerFactory.ClientAttributes defaultClientAttributes = new BackflipAdServerFactory.ClientAttributes();
	public static BackflipAdServerFactory.ClientAttributes getDefaultClientAttributes() {
		return defaultClientAttributes;
	}
	public static void setDefaultClientAttributes(
			BackflipAdServerFactory.ClientAttributes defaultClientAttributes) {
		SGAdInterstitialAdRequest.defaultClientAttributes = defaultClientAttributes;
	}
	
	/**
	 * Used as the Backflip endpoint by the mediation factory; newAdRequest here calls the
	 * factory's one-argument newServer instead.
	 */
	static public final Uri URI_BACKFLIP = BackflipAdServerImpl.URI_PRODUCTION_V1;

	static public final Uri URI_MIDDLEFLIP = Uri.parse("http://spadv.adserver.example/mfad/v1/get");
	
	private BackflipAdServer adServer;
	
	private SGAdInterstitialAdRequest() {
	}
	
	/**
	 * リクエストを新規に作成する。実際の読み込みは getAdLoader() で得たローダーで行われる
	 */
	public static SGAdInterstitialAdRequest newAdRequest(Context context, AdType adType) {
		BackflipAdServerFactory.ClientAttributes attributes = getDefaultClientAttributes();
		
		// clientIdをプライバシーに配慮した広告識別子にするなら、AdvertisingIdentifierManagerを利用して実行前に取得している必要がある。
		if (attributes.clientId == null) {
			// A null or empty identifier leaves clientId null, which the overload below turns into
			// an empty string.
			String advertisingIdentifier = AdvertisingIdentifierManager.getSharedManager().getRetrievedIdentifier();
			if (!TextUtils.isEmpty(advertisingIdentifier)) {
				// The identifier goes into a new attributes object built from the defaults, so the
				// shared default's clientId field is not assigned.
				attributes = new BackflipAdServerFactory.ClientAttributes(attributes);
				attributes.clientId = advertisingIdentifier;
			}
		}
		
		return newAdRequest(adType, new BackflipAdServerFactory(context), attributes);
	}
	
	public static SGAdInterstitialAdRequest newAdRequest(AdType adType, BackflipAdServerFactory adServerFactory,
			BackflipAdServerFactory.ClientAttributes attributes) {

		// A null clientId becomes the empty string, again on a new object, so the caller's
		// attributes keep their null.
		if (attributes.clientId == null) {
			attributes = new BackflipAdServerFactory.ClientAttributes(attributes);
			attributes.clientId = "";
		}
		
		BackflipAdServer server = null;
		switch (adType) {
		case Backflip:
			server = adServerFactory.newServer(attributes);
			break;
		case Middleflip:
			server = adServerFactory.newServer(URI_MIDDLEFLIP, attributes);
			break;
		}
		
		// Null only when the factory returns no server; callers must check before calling
		// getAdLoader.
		if (server != null) {
			return new SGAdInterstitialAdRequest(server);
		}else{
			return null;
		}
	}
	
	/**
	 * Wraps a server made elsewhere, skipping the client-id handling done in newAdRequest.
	 */
	public SGAdInterstitialAdRequest(BackflipAdServer server) {
		this.adServer = server;
	}

	/**
	 * 広告の読み込みを行うローダーを生成して返す
	 */
	@Override
	public InterstitialAdLoader getAdLoader() {
		// Each call returns a fresh loader with its own task, so one request can run several
		// loads.
		return new AdLoader();
	}

	/**
	 * 読み込んだ Advertisement を InterstitialAdSpec として表す
	 */
	static class Ad implements InterstitialAdSpec {
		private Drawable imageDrawable;
		private Uri linkUri;
		public static Ad fromAdvertisement(Advertisement advertisement) {
			Ad ad = new Ad();
			ad.imageDrawable = advertisement.getImageDrawable();
			ad.linkUri = Uri.parse(advertisement.getLinkUrl());
			return ad;
		}
		@Override
		public Drawable getImageDrawable() {
			return this.imageDrawable;
		}
		@Override
		public Uri getLinkUri() {
			return this.linkUri;
		}
	}

	/**
	 * Inner class, so it reaches the enclosing request's adServer; each instance can be started
	 * once.
	 */
	class AdLoader implements InterstitialAdLoader {
		private ResultListener resultListener;
		private BackflipAdServer.Task task;
		
		@Override
		public void start(ResultListener listener) {
			// task is set by the first start, so a second start on the same loader throws.
			if (task != null) {
				throw new IllegalStateException("already started");
			}

			// Stored before startLoading, so a callback fired during that call already finds the
			// listener.
			resultListener = listener;
			task = adServer.startLoading(new BackflipAdServer.ResultListener() {
				@Override
				public void onSuccess(BackflipAdServer.Task task,
						Advertisement advertisement) {
					// Reports this loader, not the server task, as the source of the result.
					resultListener.onSuccess(AdLoader.this, Ad.fromAdvertisement(advertisement));
				}
				
				@Override
				public void onError(BackflipAdServer.Task task,
						BackflipAdServer.Error error) {
					// Every server error maps to GENERIC_ERROR; only its description text is kept.
					resultListener.onError(AdLoader.this, new ErrorImpl(ErrorCode.GENERIC_ERROR, error.getDescription()));
				}
			});
		}	

		/**
		 * 読み込み処理を中断する。
		 */
		@Override
		public void cancel() {
			// Hands the task obtained in start to the server's cancelLoading.
			adServer.cancelLoading(task);
		}
	}
}
