/*
 * Runs several helpers on Robolectric's simulated Android and asserts what each hands back. Each
 * test drives one helper through the framework's shadows: WebView, dialogs, package manager,
 * broadcasts and content providers. The main looper is idled wherever results are posted to it
 * before they are checked. The media-scan test polls with short sleeps and a synchronized list,
 * since its callbacks may arrive later. Only Delegate's static list holds state beyond a single
 * test.
 */
package com.velvanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Xml;
import android.webkit.WebView;

import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.android.sgads.IdentifierReceiver;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

/**
 * Robolectric is told to use the plain Application rather than the app's own class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilitiesTest {

	@Test
	public void javascriptEvaluatorHandsTheScriptsResultToItsContinuation() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView web = new WebView(activity);
		JavascriptEvaluator evaluator = new JavascriptEvaluator(web);
		final List<Object> results = new ArrayList<Object>();
		// execute loads a javascript: url into the WebView and returns an id that ties the later
		// answer to this continuation.
		String id = evaluator.execute(activity, "return document.title;", new JavascriptEvaluator.Continuation() {
			public void run(Object result) {
				results.add(result);
			}
		});
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded url must call the interface's ___receive with the id first; the check stops
		// after the id, leaving the rest of the script unchecked.
		assertTrue(url, url.startsWith("javascript:" + evaluator.getJavascriptInterfaceName() + ".___receive('" + id + "', "));

		// the page's script answers through the interface, as the WebView lets it (annotated methods only)
		Object bridge = shadowOf(web).getJavascriptInterface(evaluator.getJavascriptInterfaceName());
		Method receive = bridge.getClass().getMethod("___receive", String.class, String.class);
		assertTrue(receive.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		// A garbage collection runs before the answer; the continuation must still be reached
		// afterwards.
		System.gc();
		// Answers as the page would, with the id from execute and the value's text.
		receive.invoke(bridge, id, "Radio");
		// Runs anything the bridge posted to the main looper before results are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Radio]", results.toString());
	}

	@Test
	public void helpDialogShowsTheHtmlAndClosesWithItsButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HelpDialogBuilder.Options options = new HelpDialogBuilder.Options();
		options.closeText = "Close";
		// The base url given here is what loadDataWithBaseURL must receive, as checked below.
		AlertDialog dialog = (AlertDialog) HelpDialogBuilder.build(activity, "<p>Help</p>", Uri.parse("http://ad.example/page/help/"), options);
		dialog.show();

		// The dialog's content view is the WebView holding the help text.
		WebView web = (WebView) shadowOf(dialog).getView();
		assertEquals("<p>Help</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("http://ad.example/page/help/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Clicking the positive button and then idling the looper must dismiss the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// without a base URL the text is still handed over as HTML, "#" and "%" and all
		dialog = (AlertDialog) HelpDialogBuilder.build(activity, "<p>Top 100% #1</p>", null);
		dialog.show();
		assertEquals("<p>Top 100% #1</p>", shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void appEnvironmentReadsTheChosenEnvironmentWithItsIncludes() throws Exception {
		// Attributes are looked up in AppEnvironmentUtil's namespace, so the a: prefix is bound to
		// it.
		String ns = "xmlns:a=\"" + AppEnvironmentUtil.NAMESPACE + "\"";
		// The root chooses dev, which includes base. dev's own debug overrides base's, while host
		// and retries come from base.
		String xml = "<app-config " + ns + " a:environment=\"dev\">"
				+ "<environment a:name=\"base\" a:host=\"ads.example\" a:retries=\"0x10\" a:debug=\"no\"/>"
				+ "<environment a:name=\"dev\" a:include=\"base\" a:debug=\"Yes\" a:ratio=\"0.5\"/>"
				+ "</app-config>";
		AppEnvironmentUtil.Configuration conf = AppEnvironmentUtil.readConfiguration(resourceParser(xml));

		assertEquals("dev", conf.getEnvironment());
		assertEquals("ads.example", conf.getValueForKey("host"));
		// The value "0x10" is read as hexadecimal, giving 16.
		assertEquals(16, conf.getIntValueForKey("retries", 0));
		// "Yes" in mixed case reads as true, taken from dev rather than from base's "no".
		assertTrue(conf.getBooleanValueForKey("debug", false));
		assertEquals(0.5f, conf.getFloatValueForKey("ratio", 0), 0);
		// A key found in neither environment gives the default passed in.
		assertEquals("none", conf.getValueForKey("missing", "none"));
		// Choosing base explicitly gives debug false from its "no", not the default true.
		assertFalse(AppEnvironmentUtil.readConfiguration(resourceParser(xml), "base").getBooleanValueForKey("debug", true));
	}

	/** An XmlResourceParser over XML text (what Resources.getXml gives for a compiled XML resource). */
	private static XmlResourceParser resourceParser(String xml) throws Exception {
		final XmlPullParser parser = Xml.newPullParser();
		// Without namespace processing, the a: attributes would not resolve to the namespace.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		// XmlResourceParser is an interface, so a proxy forwards each call to the pull parser's
		// method of the same name and parameter types.
		return (XmlResourceParser) Proxy.newProxyInstance(UtilitiesTest.class.getClassLoader(),
				new Class<?>[] { XmlResourceParser.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						return XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args);
					}
				});
	}

	@Test
	public void applicationLauncherFindsAnotherAppsLauncherActivities() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Two launcher activities of one package are registered; Main is registered first.
		for (String name : new String[] { "com.example.player.Main", "com.example.player.Alt" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example.player";
			info.activityInfo.name = name;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
		}

		// findAll lists both activities.
		assertEquals(2, new ApplicationLauncher(app, "com.example.player").findAll().size());
		Intent intent = ApplicationLauncher.createIntentToStartApplication(app, "com.example.player");
		// The start intent targets Main, the first activity resolved.
		assertEquals(new ComponentName("com.example.player", "com.example.player.Main"), intent.getComponent());
		// The flags are exactly FLAG_ACTIVITY_NEW_TASK, with nothing else set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
		// A package with no launcher activity gives null.
		assertNull(ApplicationLauncher.createIntentToStartApplication(app, "com.example.absent"));
	}

	/** A receiver named in the multiplexer's meta-data. */
	public static class Delegate extends BroadcastReceiver {
		/**
		 * Static, so the instance made from the class name in the meta-data records into a list
		 * the test can read.
		 */
		static final List<String> received = new ArrayList<String>();

		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent.getAction());
		}
	}

	@Test
	public void broadcastMultiplexerForwardsToTheReceiversInItsMetaData() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = app.getPackageName();
		// This receiver entry names the multiplexer, so its meta-data is what the multiplexer
		// reads.
		receiver.name = BroadcastMultiplexer.class.getName();
		receiver.metaData = new Bundle();
		// receiver.one names Delegate, receiver.broken names a class that does not exist, and
		// other names Delegate under a key without the receiver. prefix.
		receiver.metaData.putString("receiver.one", Delegate.class.getName());
		receiver.metaData.putString("receiver.broken", "com.example.NoSuchReceiver");
		receiver.metaData.putString("other", Delegate.class.getName());
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);

		// The multiplexer is registered at run time for the action; the broadcast is delivered
		// once the main looper is idled.
		app.registerReceiver(new BroadcastMultiplexer(), new IntentFilter("com.example.PING"));
		app.sendBroadcast(new Intent("com.example.PING"));
		shadowOf(Looper.getMainLooper()).idle();

		// Delegate got the action exactly once. The missing class did not stop forwarding, and the
		// key outside the receiver. prefix was not used.
		assertEquals("[com.example.PING]", Delegate.received.toString());
	}

	/** The device's media provider: answers a scan with a content URI. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers with a content uri built from the argument's hash, so every path gets a uri;
			// the test only checks that it is not null.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + arg.hashCode()));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void mediaScannerUtilScansEachFileInTurn() throws Exception {
		// Registers the provider under the authority media, which the scan is expected to call.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		final List<String> scanned = new ArrayList<String>();
		MediaScannerUtil.scanFiles(RuntimeEnvironment.getApplication(), new String[] { "/sdcard/a.mp3", "/sdcard/b.png" },
				new String[] { "audio/mpeg", "image/png" }, new MediaScannerUtil.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						synchronized (scanned) {
							scanned.add(path + " " + (uri != null));
						}
					}
				});
		// Waits at most 200 × 25 ms, five seconds, for both callbacks.
		for (int i = 0; i < 200 && scanned.size() < 2; i++) {
			Thread.sleep(25);
		}
		// Both files are reported, in the order given, and each with a uri.
		assertEquals("[/sdcard/a.mp3 true, /sdcard/b.png true]", scanned.toString());
	}

	@Test
	public void advertisingIdentifierManagerAnswersNoIdentifierAtOnce() {
		final List<String> ids = new ArrayList<String>();
		AdvertisingIdentifierManager.getSharedManager().retrieveIdentifier(RuntimeEnvironment.getApplication(), new IdentifierReceiver() {
			public void onReceiveIdentifier(String identifier) {
				ids.add(identifier);
			}
		});
		// The receiver was already called with null before retrieveIdentifier returned.
		assertEquals("[null]", ids.toString());
		// No identifier is kept as retrieved either.
		assertNull(AdvertisingIdentifierManager.getSharedManager().getRetrievedIdentifier());
	}
}
