// Stand-in for the MoPub SDK (not served): the error codes the app's listeners receive; the stand-in only answers NO_FILL, and the app's own adapter check uses ADAPTER_NOT_FOUND.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL("No ads found."),
	ADAPTER_NOT_FOUND("Unable to find Native Network or Custom Event adapter.");

	private final String message;

	MoPubErrorCode(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
