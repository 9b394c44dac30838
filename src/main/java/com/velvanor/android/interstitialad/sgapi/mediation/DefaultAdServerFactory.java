/*
 * Default AdServerFactory installed by SGInterstitialConfiguration; it turns the mediation
 * ClientAttributes into Backflip factory attributes and creates a server for the given ad type.
 * packageId, clientId and locale are carried over one by one, and each call builds a new
 * BackflipAdServerFactory from the context.
 */
package com.velvanor.android.interstitialad.sgapi.mediation;

import android.content.Context;

import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest.AdType;
import com.velvanor.android.interstitialad.sgapi.mediation.SGInterstitialConfiguration.AdServerFactory;
import com.velvanor.android.interstitialad.sgapi.mediation.SGInterstitialConfiguration.ClientAttributes;
import com.velvanor.helper.backflip.BackflipAdServer;
import com.velvanor.helper.backflip.BackflipAdServerFactory;

class DefaultAdServerFactory implements AdServerFactory {

	@Override
	public BackflipAdServer newServer(Context context, AdType adType,
			ClientAttributes clientAttributes) {

		// A new attributes object on each call; fields other than the three copied keep the values
		// its no-argument constructor gives.
		BackflipAdServerFactory.ClientAttributes attributes = new BackflipAdServerFactory.ClientAttributes();
		attributes.packageId = clientAttributes.packageId;
		attributes.clientId = clientAttributes.clientId;
		attributes.locale = clientAttributes.locale;
		BackflipAdServerFactory factory = new BackflipAdServerFactory(context);
		
		BackflipAdServer server = null;
		// Both types pass an explicit endpoint here, and a null clientId is passed on unchanged.
		switch (adType) {
		case Backflip:
			server = factory.newServer(SGAdInterstitialAdRequest.URI_BACKFLIP, attributes);
			break;
		case Middleflip:
			server = factory.newServer(SGAdInterstitialAdRequest.URI_MIDDLEFLIP, attributes);
			break;
		}
		
		// Null if the factory returns none, and the caller receives that null.
		return server;
	}
}
