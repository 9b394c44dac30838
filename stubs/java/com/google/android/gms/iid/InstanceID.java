// Stand-in for Google Play services InstanceID (not served): tokens are made here from the sender id and a random id kept per install in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private static final String PREFS = "com.google.android.gms.appid";
	private static final String KEY_ID = "instance_id";

	private final Context context;

	private InstanceID(Context context) {
		this.context = context;
	}

	/** The id itself lives in SharedPreferences, so any instance answers the same. */
	public static InstanceID getInstance(Context context) {
		Context app = context.getApplicationContext();
		return new InstanceID(app != null ? app : context);
	}

	/** The token for the sender (authorizedEntity); the same on every call for this install. */
	public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
		// Unlike Play services, this never fetches over the network and does not refuse calls on
		// the main thread.
		if (TextUtils.isEmpty(authorizedEntity)) {
			throw new IOException("INVALID_PARAMETERS");
		}
		return "token-" + authorizedEntity + "-" + getInstallId();
	}

	private String getInstallId() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		synchronized (InstanceID.class) {
			String id = prefs.getString(KEY_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_ID, id).commit();
			}
			return id;
		}
	}
}
