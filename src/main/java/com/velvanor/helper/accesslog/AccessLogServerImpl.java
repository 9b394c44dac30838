/*
 * Sends one HTTP GET per access call to a logging endpoint, tagged with a site parameter derived
 * from the package id, and reports the outcome to a listener. The request runs on an AsyncTask.
 * Cookies that the WebView CookieManager holds for the endpoint host are copied into the HTTP
 * client, and the User-Agent comes from Common. After a 200 response, the client's cookies are
 * written back and synced. The result, or any failure, is wrapped in a Runnable that onPostExecute
 * runs, so listener callbacks arrive on the main thread.
 */
package com.velvanor.helper.accesslog;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.velvanor.util.Common;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public final class AccessLogServerImpl implements AccessLogServer  {
	public static final Uri URI_PRODUCTION = Uri
			.parse("http://tracker.example/accesslog.php");

	private static final String KEY_PACKAGE_SITE = "site";

	private static String getPackageId(Context context) {
		return context.getPackageName();
	}  
	
	private static Uri buildProviderUriWithPackageId(Uri baseUri,
			String packageId) {
		// Empty package ids are rejected as well as null ones.
		if (TextUtils.isEmpty(packageId)) {
			throw new IllegalArgumentException("packageId cannot be null");
		}
		// For the package id com.foo, the query gains site=backflip.com.foo.
		return baseUri
				.buildUpon()
				.appendQueryParameter(KEY_PACKAGE_SITE,
						AccessLogServer.PrefixParameter + "." + packageId)
				.build();
	}

	private Context context;
	private Uri providerUri;
	private String userAgentString;

	private AccessLogServerImpl() {
	}

	/**
	 * All public constructors funnel into the private one that takes the finished provider Uri.
	 */
	public AccessLogServerImpl(Context context) {
		this(context, getPackageId(context));
	}

	public AccessLogServerImpl(Context context, String packageId) {
		this(context, packageId, URI_PRODUCTION);
	}

	public AccessLogServerImpl(Context context, String packageId,
			Uri providerUri) {
		this(context, buildProviderUriWithPackageId(providerUri, packageId));
	}

	private AccessLogServerImpl(Context context, Uri providerUri) {
		this.context = context;
		this.providerUri = providerUri;
		this.userAgentString = Common
				.getUserAgentString(context);
		// The sync manager must exist before performHttpGet calls CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(context);
	}

	@Override  
	public Task access(ResultListener listener) {
		// Each call starts a new task, and the returned handle is that task itself.
		TaskImpl task = new TaskImpl(listener);
		task.execute();
		return task;
	}

	private CookieStore getCookieStore() {
		CookieStore cookieStore = new BasicCookieStore();
 
		String cookieString = CookieManager.getInstance().getCookie(
				providerUri.getHost());
		Log.v("cookieString", cookieString != null ? "present" : "null");
		if (cookieString != null && cookieString.length() > 0) {
			String[] cookies = cookieString.split(";");
			for (int i = 0; cookies.length > i; i++) {
				// Pairs that do not split into exactly two parts, such as values holding "=", are
				// skipped; names lose the leading space left after the ";" split.
				String[] c = cookies[i].split("=");
				Cookie cookie = null;
				if (c.length == 2) {
					cookie = new BasicClientCookie(c[0].trim(), c[1]);
					((BasicClientCookie) cookie).setDomain(providerUri
							.getHost());
					cookieStore.addCookie(cookie);
				}
			}
		}
		else {
			// A null store tells performHttpGet to leave the client's own empty store in place.
			cookieStore = null;
		}
		return cookieStore;
	}

	private String performHttpGet(String url) throws IOException {
		String response = null;

		Log.v("accesslog", "" + url);

		CookieStore cookieStore = getCookieStore();
		HttpGet get = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		if (cookieStore != null) {
			Log.v("cookieString", "has cookie string");
			client.setCookieStore(cookieStore);
		}
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				userAgentString);
		HttpResponse resp = client.execute(get);
		// Any other status leaves response null, which the task then reports as an unexpected
		// response.
		if (HttpStatus.SC_OK == resp.getStatusLine().getStatusCode()) {
			List<Cookie> cookies = client.getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				// Only name and value are written back, so other attributes of the response
				// cookies are dropped.
				String header = cookie.getName() + "=" + cookie.getValue();
				CookieManager.getInstance().setCookie(providerUri.getHost(),
						header);
				CookieSyncManager.getInstance().sync();
			}
			response = EntityUtils.toString(resp.getEntity(), "UTF-8");
		}
		client.getConnectionManager().shutdown();
		return response;
	}

	final class TaskImpl extends AsyncTask<Void, Void, Runnable> implements
			Task {
		private ResultListener resultListener;

		TaskImpl(ResultListener resultListener) {
			this.resultListener = resultListener;
		}

		private Task getTask() {
			return this;
		}

		@Override
		protected Runnable doInBackground(Void... params) {
			Runnable ret;
			try {
				ret = _doInBackground();
			} catch (Exception ex) {
				ret = errorRunnable(new ErrorImpl(ex));
			}
			return ret;
		}

		private Runnable _doInBackground() {
			Runnable ret = null;
			String results = null;
			try {
				results = performHttpGet(providerUri.toString());
			} catch (IOException ex) {
				return errorRunnable(new ErrorImpl(ex));
			}
			// Covers both a non-200 status, which gives null, and an empty body.
			if (TextUtils.isEmpty(results)) {
				ret = errorRunnable(new ErrorImpl("unexpected response"));
			} else {
				ret = successRunnable(results);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Runnable r) {
			// Runs on the main thread. r is never null, because every path in doInBackground
			// builds a Runnable.
			r.run();
		}

		@Override
		protected void onCancelled() {
		}

		private Runnable successRunnable(final String results) {
			return new Runnable() {
				@Override
				public void run() {
					resultListener.onSuccess(getTask(), results);
				}
			};
		}

		private Runnable errorRunnable(final Error error) {
			return new Runnable() {
				@Override
				public void run() {
					resultListener.onError(getTask(), error);
				}
			};
		}
	};

	static final class ErrorImpl implements Error {
		private String description;
		private Exception exception;

		private ErrorImpl() {
		}

		ErrorImpl(String description) {
			this(description, null);
		}

		ErrorImpl(Exception exception) {
			// The description is the exception's message, which may be null.
			this(exception.getMessage(), exception);
		}

		ErrorImpl(String description, Exception exception) {
			this.description = description;
			this.exception = exception;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public Exception getException() {
			return exception;
		}
	}
}
