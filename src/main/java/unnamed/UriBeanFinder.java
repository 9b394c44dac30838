package unnamed;

import android.net.Uri;

import common.dbgutil.Loj;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ralronia.ffmpg.radio.bean.UriBean;

/**
 * Turns stream addresses into UriBeans: parses the text, hands out one handler per uri scheme, and
 * finds a bean already saved for a uri.
 */
public class UriBeanFinder {
	static final String TAG = "UriBeanFinder";

	/**
	 * Only forScheme touches this map, under the class lock.
	 */
	private static final Map<String, Scheme> sSchemes = new HashMap<String, Scheme>();

	/**
	 * Parses a stream address; text without a scheme ("host:port/path") is taken as http.
	 */
	public static Uri parseUri(String text) {
		String s = text == null ? "" : text.trim();
		if (s.length() > 0 && !s.contains("://")) {
			s = "http://" + s;
		}
		return Uri.parse(s);
	}

	/** The handler of a scheme (case-insensitive; null is the empty scheme). */
	public static synchronized Scheme forScheme(String scheme) {
		// Locale.US keeps the key independent of the device locale; a Turkish locale would change
		// how "I" lowercases. "HTTP" and "http" share one handler.
		String key = scheme == null ? "" : scheme.toLowerCase(Locale.US);
		Scheme handler = sSchemes.get(key);
		if (handler == null) {
			handler = new Scheme(key);
			sSchemes.put(key, handler);
		}
		return handler;
	}

	/** The saved stream of this uri, or null. */
	public static UriBean find(StreamDatabase db, Uri uri) {
		if (db == null || uri == null) return null;
		return db.findByUri(uri.toString());
	}

	/**
	 * Creates beans of one scheme and completes them once their fields are set.
	 */
	public static class Scheme {
		private final String mScheme;

		Scheme(String scheme) {
			mScheme = scheme;
		}

		/** True for the schemes a stream can be fetched by. */
		public boolean isNetwork() {
			return "http".equals(mScheme) || "https".equals(mScheme);
		}

		public UriBean create(Uri uri) {
			return new UriBean(uri);
		}

		/**
		 * Completes a filled bean: a bean without a nickname is called by its name, else by its
		 * uri's host (or the whole uri).
		 */
		public void register(UriBean bean) {
			if (bean == null) return;
			CharSequence nick = bean.getNickname();
			// A nickname that is already set is kept.
			if (nick == null || nick.length() == 0) {
				String name = bean.getName();
				if (name == null || name.length() == 0) {
					Uri uri = bean.getUri();
					// An opaque or relative uri has no host, so the whole uri text is used.
					name = uri == null ? "" : (uri.getHost() != null ? uri.getHost() : uri.toString());
				}
				bean.setNickname(name);
			}
			// A scheme other than http or https is only logged; the nickname is still filled in.
			if (!isNetwork()) {
				Loj.w(TAG, "no network scheme: " + bean.getUri());
			}
		}
	}
}
