/*
 * Drives push registration end to end. PushNotification.register, or a hand-built
 * RegistrationUtil, obtains a GCM token, creates an SNS endpoint and subscribes a topic chosen by
 * the device language, storing the results in the "push" preferences. Outcomes reach the test in
 * two ways: an OnRegistrationListener records the endpoint ARN or error message in calls, and a
 * local receiver collects broadcasts. awaitEndpoint and awaitBroadcast poll while Host.settle runs
 * the host. Both listeners are added through static PushNotification methods, so @After removes
 * them.
 */
package common.awssnspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.awssnspush.aws.AwsUtilFactory;
import common.awssnspush.util.DefaultOnRegistrationListener;
import common.awssnspush.util.GcmSupport;
import common.awssnspush.util.RegistrationUtil;
import common.awssnspush.util.SharedPreferencesUtil;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new ArrayList<>();
	private final List<String> calls = new ArrayList<>();
	/**
	 * Success and failure write into the same list, so assertions check membership rather than
	 * position.
	 */
	private final OnRegistrationListener listener = new OnRegistrationListener() {
		@Override
		public void onRegistration(String token, String endpointArn) {
			calls.add(endpointArn);
		}

		@Override
		public void onRegistrationError(Exception e) {
			calls.add(e.getMessage());
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcasts.add(intent);
		}
	};

	/**
	 * Without this, one test's listener and receiver would go on recording the next test's
	 * registrations.
	 */
	@After
	public void removeListeners() {
		PushNotification.removeOnRegistrationListner(listener);
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
	}

	@Test
	@Config(qualifiers = "ja")
	public void registerForPushSubscribesTheDeviceLanguageTopicAndTellsTheApp() throws Exception {
		// The referrer is sent before registering because the endpoint's CustomUserData is
		// expected to carry it as JSON.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
		// Listening starts before register so that no callback or broadcast is missed.
		listenForRegistration();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();

		PushNotification.register(home);
		String endpoint = awaitEndpoint();
		// Matching on this endpoint skips a broadcast that an earlier test's service may still
		// post.
		Intent registered = awaitBroadcast(PushNotification.ACTION_REGISTRATION, endpoint);

		SharedPreferences push = app.getSharedPreferences("push", Context.MODE_PRIVATE);
		String token = push.getString("gcmToken", null);
		// Only the prefix is fixed, so startsWith is used.
		assertTrue(token, token.startsWith("token-100000000001-"));
		// With the ja qualifier, the radio-ja topic is the one stored.
		assertEquals("arn:aws:sns:us-east-1:000000000000:radio-ja", push.getString("snsSubscribeTopicArn", null));
		assertEquals(token, registered.getStringExtra(PushNotification.EXTRA_GCM_TOKEN));
		assertTrue(calls.contains(endpoint));
		// The endpoint's attributes are read back through a new AmazonSNSClient to confirm the
		// referrer JSON was attached.
		GetEndpointAttributesRequest r = new GetEndpointAttributesRequest();
		r.setEndpointArn(endpoint);
		assertEquals("{\"referrer\":\"utm_source=store\"}",
				new AmazonSNSClient(null).getEndpointAttributes(r).getAttributes().get("CustomUserData"));
	}

	@Test
	@Config(qualifiers = "fr")
	public void anotherLanguageSubscribesTheFirstTopic() throws Exception {
		listenForRegistration();
		PushNotification.register(Robolectric.buildActivity(Activity.class).setup().get());
		awaitEndpoint();

		// French has no topic of its own, so the first topic, radio-en, is stored.
		assertEquals("arn:aws:sns:us-east-1:000000000000:radio-en",
				app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("snsSubscribeTopicArn", null));
	}

	@Test
	public void aFailedRegistrationSendsTheErrorBroadcastAndTellsTheListeners() throws Exception {
		listenForRegistration();
		// Every token request throws IOException, so registration fails before any endpoint is
		// stored.
		GcmSupport unavailable = new GcmSupport() {
			@Override
			public String registerGcmToken() throws IOException {
				throw new IOException("SERVICE_NOT_AVAILABLE");
			}

			@Override
			public void scheduleMessage(String from, android.os.Bundle data, long displayTime) {
			}
		};
		// RegistrationUtil is built directly so that the failing GcmSupport can be injected in
		// place of a working one.
		new RegistrationUtil(new SharedPreferencesUtil(app), new DefaultOnRegistrationListener(app),
				AwsUtilFactory.createInstance(app), unavailable, new Handler(Looper.getMainLooper()),
				"arn:aws:sns:us-east-1:000000000000:radio-en").refreshToken();
		// A null endpoint accepts any error broadcast, since a failed registration has no endpoint
		// to match.
		Intent error = awaitBroadcast(PushNotification.ACTION_REGISTRATION_ERROR, null);

		assertTrue(error.getStringExtra(PushNotification.EXTRA_ERROR).contains("SERVICE_NOT_AVAILABLE"));
		assertTrue(calls.contains("SERVICE_NOT_AVAILABLE"));
		assertEquals(null, new SharedPreferencesUtil(app).getSnsEndpoint());
	}

	/**
	 * One filter covers both actions, so the success tests and the error test share the same
	 * receiver.
	 */
	private void listenForRegistration() {
		IntentFilter filter = new IntentFilter(PushNotification.ACTION_REGISTRATION);
		filter.addAction(PushNotification.ACTION_REGISTRATION_ERROR);
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
		PushNotification.addOnRegistrationListener(listener);
	}

	/** Runs the registration service until it has stored the endpoint (its last write). */
	private String awaitEndpoint() {
		String endpoint = null;
		// Reads at most 50 times, settling 200 between reads. It then fails with "no endpoint
		// stored" rather than returning null.
		for (int i = 0; i < 50 && (endpoint = new SharedPreferencesUtil(app).getSnsEndpoint()) == null; i++) {
			Host.settle(200);
		}
		assertNotNull("no endpoint stored", endpoint);
		return endpoint;
	}

	/** The broadcast of this test's registration (a service of an earlier test may still post its own). */
	private Intent awaitBroadcast(String action, String endpoint) {
		for (int i = 0; i < 50; i++) {
			// Scans a copy, so a broadcast arriving during the scan cannot break the iteration.
			for (Intent b : new ArrayList<>(broadcasts)) {
				if (action.equals(b.getAction()) && (endpoint == null || endpoint.equals(b.getStringExtra(PushNotification.EXTRA_SNS_ENDPOINT)))) {
					return b;
				}
			}
			Host.settle(200);
		}
		// After 50 rounds without a match, it fails with an AssertionError that names the action.
		throw new AssertionError("no " + action + " broadcast");
	}
}
