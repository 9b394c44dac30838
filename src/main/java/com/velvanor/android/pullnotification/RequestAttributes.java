/*
 * Builder-style options for one NotificationClient request; each setter returns this so calls can
 * be chained. Fields left unset stay null, so that run can fill in defaults on its copy. getHost
 * and shouldUseSSL resolve the host and the URL scheme from the stored values.
 */
package com.velvanor.android.pullnotification;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class RequestAttributes {
	/**
	 * Null, so getHost returns the company unchanged.
	 */
	private static final String subdomain = null;
	String company;
	String host;
	String platform = "android";
	String packageId;
	Locale locale;
	Boolean usesSSL;
	Long sequence;
	Uri uri;
	Integer timeout;
	/**
	 * When false, run checks for an active network and asks the delegate before starting.
	 */
	boolean shouldRunRegardlessNetworkState = false;

	public RequestAttributes() {};

	/**
	 * Copies field by field; Locale and Uri references are shared with the source.
	 */
	public RequestAttributes(RequestAttributes src) {
		this();
		company = src.company;
		host = src.host;
		platform = src.platform;
		packageId = src.packageId;
		sequence = src.sequence;
		locale = src.locale;
		usesSSL = src.usesSSL;
		uri = src.uri;
		timeout= src.timeout;
		shouldRunRegardlessNetworkState = src.shouldRunRegardlessNetworkState;
	}

	public RequestAttributes company(String company) {
		this.company = company;
		return this;
	}

	public RequestAttributes host(String host) {
		this.host = host;
		return this;
	}

	String getHost() {
		if (!TextUtils.isEmpty(host)) {
			return host;
		} else if (!TextUtils.isEmpty(company)) {
			// Example: with no host and company "example.com", the host is "example.com".
			return TextUtils.isEmpty(subdomain) ? company : (subdomain + "." + company);
		} else {
			return null;
		}
	}

	public RequestAttributes platform(String platform) {
		this.platform = platform;
		return this;
	}

	public RequestAttributes packageId(String packageId) {
		this.packageId = packageId;
		return this;
	}

	public RequestAttributes sequence(long sequence) {
		this.sequence = sequence;
		return this;
	}

	public RequestAttributes locale(Locale locale) {
		this.locale = locale;
		return this;
	}

	public RequestAttributes useSSL(Boolean useSSL) {
		this.usesSSL = useSSL;
		return this;
	}

	boolean shouldUseSSL() {
		// A null value counts as false, which selects http.
		return Boolean.TRUE.equals(usesSSL);
	}

	public RequestAttributes uri(Uri uri) {
		this.uri = uri;
		return this;
	}

	public RequestAttributes timeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public RequestAttributes shouldRunRegardlessNetworkState(boolean shouldRunRegardlessNetworkState) {
		this.shouldRunRegardlessNetworkState = shouldRunRegardlessNetworkState;
		return this;
	}
}
