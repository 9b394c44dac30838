/*
 * Exercises the features-unlock flow against the server that StandInServer runs.
 * SecretFeaturesHelper.queryUnlock must leave SecretFeatures unlocked and write version 1 to the
 * acclog preferences. FeaturesUnlockClient must report a refusal for a version the server does not
 * unlock. The server is started once for the whole class, and both tests poll with until because
 * the answers arrive asynchronously.
 */
package com.velvanor.android.featuresunlock;

import android.app.Application;

import com.velvanor.android.app.SecretFeatures;
import com.velvanor.android.app.splash.util.SecretFeaturesHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The /boot answer stored in SecretFeatures. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesUnlockTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	/**
	 * Polls up to 50 times with Host.settle(200) until the reference is set. It returns silently
	 * on timeout, so the assertions that follow report the failure.
	 */
	private static void until(AtomicReference<?> answer) {
		for (int i = 0; i < 50 && answer.get() == null; i++) {
			Host.settle(200);
		}
	}

	@Test
	public void queryUnlockStoresTheServersAnswer() {
		Application app = RuntimeEnvironment.getApplication();
		final AtomicReference<Boolean> done = new AtomicReference<Boolean>();
		// The test requires queryUnlock to return true; the Runnable only records completion so
		// that until can stop waiting.
		assertTrue(SecretFeaturesHelper.queryUnlock(app, null, new Runnable() {
			@Override
			public void run() {
				done.set(true);
			}
		}));
		until(done);
		assertTrue(new SecretFeatures(app).isUnlocked());
		assertEquals(1, app.getSharedPreferences("acclog", 0).getInt("version", -1));
	}

	@Test
	public void featuresUnlockClientRunAnswersTheServersRefusal() {
		final AtomicReference<Boolean> allowed = new AtomicReference<Boolean>();
		FeaturesUnlockClient client = new FeaturesUnlockClient(RuntimeEnvironment.getApplication());
		client.setOnFinishCallback(new FeaturesUnlockClient.OnFinishCallback() {
			@Override
			public void onFinish(boolean isAllowed) {
				allowed.set(isAllowed);
			}
		});
		// the stand-in unlocks the TV app only at version 2.0
		client.run(new FeaturesUnlockRequestOptions().packageId("net.ralronia.ffmpg.tv").versionString("1.0"));
		until(allowed);
		assertFalse(allowed.get());
		// The recorded request line shows the host and the /boot query, which is built from the
		// package id and the version string.
		assertTrue(StandInServer.requests().contains("ralronia.net /boot?bundleId=net.ralronia.ffmpg.tv&version=1.0"));
	}
}
