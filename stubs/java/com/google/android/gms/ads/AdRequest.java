// Stand-in for Google Mobile Ads (not served): an ad request with no targeting; ERROR_CODE_NO_FILL is the answer to every load.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
