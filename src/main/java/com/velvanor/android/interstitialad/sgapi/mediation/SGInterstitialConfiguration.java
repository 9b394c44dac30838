/*
 * Holds per-ad-type client attributes and a replaceable server factory, and creates ad servers
 * from them. newAdServer reads the attributes for the type, fills in the advertising identifier
 * when the client id is null or empty and an identifier has been retrieved, then hands context,
 * type and attributes to the current factory, which is DefaultAdServerFactory unless replaced. A
 * shared instance exists from class load, but the constructor is public, so separate
 * configurations can also be made.
 */
package com.velvanor.android.interstitialad.sgapi.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest.AdType;
import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.helper.backflip.BackflipAdServer;

import java.util.HashMap;
import java.util.Map;

/**
 * 広告の種類ごとのリクエスト設定を保持し、広告サーバーを生成する
 */
public class SGInterstitialConfiguration {
	
	private static SGInterstitialConfiguration sharedInstance = new SGInterstitialConfiguration();
	
	public interface AdServerFactory {
		BackflipAdServer newServer(Context context, AdType adType, ClientAttributes clientAttributes);
	}
	
	/**
	 * The copy constructor copies three immutable strings, so the copy can be changed without
	 * touching the original.
	 */
	public static class ClientAttributes {
		public String packageId;
		public String clientId;
		public String locale;
		public ClientAttributes() {
		}
		public ClientAttributes(ClientAttributes attributes) {
			this.packageId = attributes.packageId;
			this.clientId = attributes.clientId;
			this.locale = attributes.locale;
		}
	}
	
	public static SGInterstitialConfiguration getSharedInstance() {
		return sharedInstance;
	}

	private AdServerFactory adServerFactory;
	/**
	 * getRequestOptions returns the stored object itself, so changing its fields later changes
	 * what newAdServer sends.
	 */
	private Map<AdType, ClientAttributes> requestOptions;
	
	public SGInterstitialConfiguration() {
		adServerFactory = new DefaultAdServerFactory();
		requestOptions = new HashMap<SGAdInterstitialAdRequest.AdType, ClientAttributes>();
	}

	public AdServerFactory getAdServerFactory() {
		return adServerFactory;
	}
	public void setAdServerFactory(AdServerFactory adServerFactory) {
		this.adServerFactory = adServerFactory;
	}
	
	public ClientAttributes getRequestOptions(AdType adType) {
		ClientAttributes options = requestOptions.get(adType);
		// An unset type gets a fresh empty object on each call that is never stored, so setting
		// fields on it has no lasting effect.
		if (options == null) {
			return new ClientAttributes();
		}else{
			return options;
		}
	}
	public void setRequestOptions(AdType adType, ClientAttributes clientAttributes) {
		requestOptions.put(adType, clientAttributes);
	}
	
	public BackflipAdServer newAdServer(Context context, AdType adType) {
		ClientAttributes clientAttributes = getRequestOptions(adType);
		
		// Empty as well as null triggers the lookup, whereas SGAdInterstitialAdRequest checks only
		// for null.
		if (TextUtils.isEmpty(clientAttributes.clientId)) {
			String advertisingIdentifier = AdvertisingIdentifierManager.getSharedManager().getRetrievedIdentifier();
			if (!TextUtils.isEmpty(advertisingIdentifier)) {
				// Writes to a copy, so the stored per-type options keep their empty clientId and
				// pick up the identifier again on later calls.
				clientAttributes = new ClientAttributes(clientAttributes);
				clientAttributes.clientId = advertisingIdentifier;
			}
		}
		
		return getAdServerFactory().newServer(context, adType, clientAttributes);
	}
}
