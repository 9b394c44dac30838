/*
 * Sends a request's headers to its url over HttpURLConnection and reads the whole response into
 * memory. newCall wraps the HttpRequest in a Call. execute sets 15-second connect and read
 * timeouts and the headers, then picks the stream by status. It wraps that stream in a gzip or
 * inflate decoder by Content-Encoding and buffers it through readAll into an HttpResponse2. The
 * connection is disconnected whether reading succeeds or throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * A small HTTP client over HttpURLConnection: newCall(request).execute() sends the request and
 * reads the whole answer. The body is un-gzipped when the server answers gzip or deflate.
 */
public class HttpClient2 {

	private static final int TIMEOUT_MS = 15000;

	public Call newCall(HttpRequest request) {
		return new Call(request);
	}

	public static class Call {
		private final HttpRequest request;

		Call(HttpRequest request) {
			this.request = request;
		}

		public HttpResponse2 execute() throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				for (Map.Entry<String, String> h : request.headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
				int code = conn.getResponseCode();
				// getInputStream throws for error statuses, so codes of 400 or more read the error
				// body instead. getErrorStream may give null, which readAll turns into an empty
				// body.
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				String encoding = conn.getContentEncoding();
				if (in != null && "gzip".equalsIgnoreCase(encoding)) {
					in = new GZIPInputStream(in);
				} else if (in != null && "deflate".equalsIgnoreCase(encoding)) {
					in = new InflaterInputStream(in);
				}
				return new HttpResponse2(request.url, code, conn.getResponseMessage(), readAll(in));
			} finally {
				conn.disconnect();
			}
		}

		/**
		 * Copies in 8 KB reads until end of stream, closing the stream even when a read throws. A
		 * null stream gives zero bytes.
		 */
		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in == null) {
				return out.toByteArray();
			}
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return out.toByteArray();
		}
	}
}
