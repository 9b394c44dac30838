/*
 * Holds the url, status, message and fully buffered body of a response built by HttpClient2. Body
 * hands out the bytes directly or as a stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The answer to an HttpRequest: status and the whole body, already un-gzipped.
 */
public class HttpResponse2 {

	private final String url;
	private final int code;
	private final String message;
	private final Body body;

	HttpResponse2(String url, int code, String message, byte[] body) {
		this.url = url;
		this.code = code;
		this.message = message;
		this.body = new Body(body);
	}

	public boolean isSuccessful() {
		// Only 2xx codes count, so a 3xx or 404 answer is unsuccessful even though its body is
		// still there.
		return code >= 200 && code < 300;
	}

	public Body body() {
		return body;
	}

	@Override
	public String toString() {
		return "Response{code=" + code + ", message=" + message + ", url=" + url + "}";
	}

	public static class Body {
		private final byte[] bytes;

		Body(byte[] bytes) {
			this.bytes = bytes;
		}

		public byte[] bytes() {
			return bytes;
		}

		public InputStream byteStream() {
			// Each call gives a new stream from the start of the same array, so the body can be
			// read more than once.
			return new ByteArrayInputStream(bytes);
		}
	}
}
