/*
 * Tests the HTTP helpers against an echo endpoint of the server that StandInServer runs. It covers
 * AsyncHttpClient's response, sliced data and finish callbacks, AsyncHttpSimpleClient's multipart
 * upload with progress reports and its body-size limit, and AbstractSecureHttpClient sending
 * cookies copied from the WebView CookieManager. The asynchronous clients work on their own
 * threads, so each test pumps the main looper with await until the expected value appears. The
 * request log is cleared before every test, so request assertions see only that test's traffic.
 */
package com.velvanor.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import com.velvanor.util.HttpPostFormDataHelper;
import com.velvanor.util.MultipartFormDataBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientsTest {
	/**
	 * The assertions rely on this endpoint returning the request body and mirroring request
	 * headers as X-Echo-<name> headers.
	 */
	private static final String ECHO = "http://tracker.example/echo";

	@Before
	public void server() {
		StandInServer.start();
		StandInServer.clearRequests();
	}

	@Test
	public void asyncHttpClientReportsTheResponseThenTheBodyInSlices() throws Exception {
		// This client is built without attributes and nothing waits for it; only the request log
		// later shows that it reached the server.
		new AsyncHttpClient(new HttpGet(ECHO + "?plain")).start();

		final List<Object> events = new ArrayList<Object>();
		HttpPost post = new HttpPost(ECHO);
		post.setEntity(new ByteArrayEntity("hello world".getBytes("UTF-8")));
		// With sliceSize(4), the 11-byte body arrives as 4, 4 and 3 bytes: hell, o wo, rld.
		new AsyncHttpClient(post, new AsyncHttpClient.Attributes().sliceSize(4).dataDelegate(new AsyncHttpClient.DataDelegate() {
			public void onReceiveResponse(AsyncHttpClient client, HttpResponse response) {
				events.add(response.getStatusLine().getStatusCode());
			}
			public void onReceiveData(AsyncHttpClient client, byte[] data) {
				events.add(new String(data));
			}
			public void onFinishLoading(AsyncHttpClient client) {
				events.add("finish");
			}
			public void onFailure(AsyncHttpClient client, Exception e) {
				events.add(e);
			}
		})).start();
		await(events, "finish");

		// The status code comes first, then each slice in order, then finish. A failure would
		// appear in the list as an exception.
		assertEquals("[200, hell, o wo, rld, finish]", events.toString());
		// the client made without attributes has its default HttpClient and reaches the server too
		assertTrue(StandInServer.requests().toString(), StandInServer.requests().contains("tracker.example /echo?plain"));
	}

	@Test
	public void simpleClientUploadsAMultipartFormAndReportsItsProgress() throws Exception {
		HttpPost post = new HttpPost(ECHO);
		// The encoder only replaces double quotes in part names with %22.
		HttpPostFormDataHelper form = new HttpPostFormDataHelper(post, new MultipartFormDataBuilder.UrlEncoder() {
			public String encode(String name) {
				return name.replace("\"", "%22");
			}
		});
		form.addPart("station", "Jazz FM".getBytes("UTF-8"));
		form.addFilePart("logo", new byte[3000], "logo.png", "image/png");
		// After finish the post carries the entity and the Content-Type with its boundary, and the
		// lines below read both back.
		form.finish();
		byte[] sent = EntityUtils.toByteArray(post.getEntity());
		String type = post.getFirstHeader("Content-Type").getValue();

		final List<Boolean> finished = new ArrayList<Boolean>();
		// Holds, in order, the summed written bytes, the last reported total and the last reported
		// expected size.
		final long[] progress = new long[3];
		AsyncHttpSimpleClient client = new AsyncHttpSimpleClient(post, new AsyncHttpSimpleClient.OnFinishListener() {
			public void onFinish(AsyncHttpSimpleClient client, boolean success) {
				finished.add(success);
			}
		});
		client.setOnUploadProgressListener(new AsyncHttpSimpleClient.OnUploadProgressListener() {
			public void onUploadProgress(AsyncHttpSimpleClient c, long written, long total, long expected) {
				progress[0] += written;
				progress[1] = total;
				progress[2] = expected;
			}
		});
		client.start();
		await(finished, true);

		// The echoed body must match the bytes sent, byte for byte.
		assertArrayEquals(sent, client.getBodyBytes());
		assertEquals(type, client.getResponse().getFirstHeader("X-Echo-content-type").getValue());
		// Takes everything after boundary=, which is 9 characters long, as the boundary.
		String boundary = type.substring(type.indexOf("boundary=") + 9);
		// A multipart boundary may be at most 70 characters, and the body must end with the
		// closing delimiter: two dashes, the boundary, two dashes and CRLF.
		assertTrue(boundary, boundary.length() <= 70 && new String(sent, "UTF-8").endsWith("--" + boundary + "--\r\n"));
		// The written amounts add up to the body size, and total and expected both end at that
		// size, so every byte is counted once.
		assertEquals(sent.length, progress[0]);
		assertEquals(sent.length, progress[1]);
		assertEquals(sent.length, progress[2]);
	}

	@Test
	public void simpleClientOverItsBodyLimitFinishesOnceAsAFailure() throws Exception {
		HttpPost post = new HttpPost(ECHO);
		post.setEntity(new ByteArrayEntity(new byte[20000]));
		final List<Boolean> finished = new ArrayList<Boolean>();
		// The 5000 caps the response body, and the echo sends back all 20000 bytes, so the limit
		// is crossed.
		AsyncHttpSimpleClient client = new AsyncHttpSimpleClient(post, 5000, new AsyncHttpSimpleClient.OnFinishListener() {
			public void onFinish(AsyncHttpSimpleClient client, boolean success) {
				finished.add(success);
			}
		});
		client.start();
		await(finished, false);
		// The extra settling gives any second onFinish time to arrive, so the one-element list
		// shows the client finished only once.
		Host.settle(500);

		assertEquals("[false]", finished.toString());
		assertTrue(client.getException() instanceof AsyncHttpSimpleClient.MaximumBodySizeExceedException);
		// Reading stops at the cap, so the kept body is no longer than 5000 bytes.
		assertTrue(client.getBodyBytes().length <= 5000);
	}

	@Test
	public void secureClientLoadsItsKeyStoreAndSendsTheWebViewCookies() throws Exception {
		// An empty BKS key store, serialized with the same password the client returns, is enough
		// for the client to load.
		KeyStore empty = KeyStore.getInstance("BKS");
		empty.load(null, null);
		ByteArrayOutputStream store = new ByteArrayOutputStream();
		empty.store(store, "secret".toCharArray());
		final byte[] keyStore = store.toByteArray();
		final char[] password = "secret".toCharArray();
		AbstractSecureHttpClient client = new AbstractSecureHttpClient() {
			protected InputStream openKeyStore() {
				return new java.io.ByteArrayInputStream(keyStore);
			}
			protected char[] getPassword() {
				return password;
			}
		};
		// A cookie set for the echo host in the WebView CookieManager is copied onto the request,
		// and the echo header shows it was sent.
		CookieManager.getInstance().setCookie("http://tracker.example/", "visitor=abc");
		HttpGet get = new HttpGet(ECHO);
		CookieUtil.setHttpRequestCookieUsingAndroidCookieManager(get);

		HttpResponse response = client.execute(get);

		assertEquals("visitor=abc", response.getFirstHeader("X-Echo-cookie").getValue());
		// The client has an https scheme registered even though this request uses plain http.
		assertTrue(client.getConnectionManager().getSchemeRegistry().getSchemeNames().contains("https"));
		// After loading the key store, the client overwrites the password array it was given.
		assertFalse("password wiped", new String(password).equals("secret"));
	}

	/** Runs the main looper until the list holds the value (the AsyncTasks work on their own threads). */
	static void await(List<?> list, Object value) throws InterruptedException {
		// Runs up to 200 rounds of idling the main looper and sleeping 25 ms, so that callbacks
		// posted from the background threads get delivered.
		for (int i = 0; i < 200 && !list.contains(value); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// If the wait times out, the message shows what did arrive.
		assertTrue(list.toString(), list.contains(value));
	}
}
