/*
 * Holds the url and headers a Call sends; the Builder collects them, and build refuses a missing
 * url.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request for HttpClient2: its url and headers, made with a Builder.
 */
public class HttpRequest {

	final String url;
	final Map<String, String> headers;

	private HttpRequest(Builder builder) {
		url = builder.url;
		// Copies the builder's map, so later header calls on that Builder leave this request
		// unchanged. A repeated name keeps its last value.
		headers = new LinkedHashMap<String, String>(builder.headers);
	}

	public static class Builder {
		private String url;
		private final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder header(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public HttpRequest build() {
			if (url == null) {
				throw new IllegalStateException("url == null");
			}
			return new HttpRequest(this);
		}
	}
}
