/*
 * Helpers around the persisted unlock state kept by SecretFeatures, keyed to the application's
 * version code.
 */
package com.velvanor.android.app.splash.util;

import android.content.Context;

import com.velvanor.android.app.SecretFeatures;
import com.velvanor.android.featuresunlock.FeaturesUnlockClient;
import com.velvanor.android.featuresunlock.FeaturesUnlockRequestOptions;
import com.velvanor.android.updatechecker.UpdateChecker;

public class SecretFeaturesHelper {
	public static void resetOnUpdate(Context context) {
		SecretFeatures secretFeatures = new SecretFeatures(context);
		int currentVersion = UpdateChecker.getApplicationVersionCode(context);
		secretFeatures.resetOnUpdate(currentVersion);
	}

	/**
	 * Returns true only when an unlock request was started, and the continuation then runs from
	 * the client's finish callback; if already unlocked, or if the request did not start, the
	 * continuation runs before this returns.
	 */
	public static boolean queryUnlock(
			final Context context,
			FeaturesUnlockRequestOptions options,
			final Runnable continuation) {
		boolean result;
		final SecretFeatures secretFeatures = new SecretFeatures(context);
		if (secretFeatures.isUnlocked()) {
			result = false;
			continuation.run();
		} else {
			final int currentVersion = UpdateChecker.getApplicationVersionCode(context);
			FeaturesUnlockClient client = new FeaturesUnlockClient(context);
			client.setOnFinishCallback(new FeaturesUnlockClient.OnFinishCallback() {
				@Override
				public void onFinish(boolean success) {
					if (success) {
						// Only a successful finish records the unlock, tagged with the version
						// code read before the request.
						secretFeatures.setUnlocked(true, currentVersion);
					}
					continuation.run();
				}
			});
			boolean started;
			// A null options argument selects the client's default run().
			if (options == null) {
				started = client.run();
			} else {
				started = client.run(options);
			}
			if (started) {
				result = true;
			} else {
				result = false;
				continuation.run();
			}
		}
		
		return result;
	}

}
