/*
 * Mutable, chainable request settings that UpdateChecker copies and completes before building the
 * request. A field left null means the default applies: run fills in the package id, company,
 * locale, version code and timeout, while getHost and shouldUseSSL resolve the host and the
 * scheme. Each setter returns this so calls can be chained.
 */
package com.velvanor.android.updatechecker;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class UpdateCheckerRequestOptions {

	/**
	 * Always null, so getHost uses the company alone as the host.
	 */
	private static final String subdomain = null;

	String company;
	String host;

	String platform = "android";
	String packageId;

	/**
	 * Boxed types let null mean not set, which run replaces with the installed version code, and
	 * for the timeout with 10000.
	 */
	Integer versionCode;

	Locale locale;

	Boolean usesSSL;

	Uri uri;

	Integer timeout;

	boolean shouldRunRegardlessNetworkState = false;

	public UpdateCheckerRequestOptions() {
	}

	/**
	 * Field-by-field copy; the Locale and Uri objects are shared with the original, not
	 * duplicated.
	 */
	public UpdateCheckerRequestOptions(UpdateCheckerRequestOptions other) {
		this();
		this.company = other.company;
		this.host = other.host;
		this.platform = other.platform;
		this.packageId = other.packageId;
		this.versionCode = other.versionCode;
		this.locale = other.locale;
		this.usesSSL = other.usesSSL;
		this.uri = other.uri;
		this.timeout = other.timeout;
		this.shouldRunRegardlessNetworkState = other.shouldRunRegardlessNetworkState;
	}

	public UpdateCheckerRequestOptions company(String company) {
		this.company = company;
		return this;
	}

	public UpdateCheckerRequestOptions host(String host) {
		this.host = host;
		return this;
	}

	/**
	 * An explicit host wins; otherwise the company is the host, so company "c.test" gives
	 * "c.test". Returns null when both are empty, which makes run throw.
	 */
	String getHost() {
		String host = null;
		if (!TextUtils.isEmpty(this.host)) {
			host = this.host;
		} else {
			if (!TextUtils.isEmpty(company)) {
				if (TextUtils.isEmpty(subdomain)) {
					host = company;
				} else {
					host = subdomain + "." + company;
				}
			}
		}
		return host;
	}

	public UpdateCheckerRequestOptions platform(String platform) {
		this.platform = platform;
		return this;
	}

	public UpdateCheckerRequestOptions packageId(String packageId) {
		this.packageId = packageId;
		return this;
	}

	public UpdateCheckerRequestOptions versionCode(int versionCode) {
		this.versionCode = versionCode;
		return this;
	}

	public UpdateCheckerRequestOptions locale(Locale locale) {
		this.locale = locale;
		return this;
	}

	public UpdateCheckerRequestOptions useSSL(Boolean shouldUseSSL) {
		this.usesSSL = shouldUseSSL;
		return this;
	}

	/**
	 * Null and false both mean plain http.
	 */
	boolean shouldUseSSL() {
		return Boolean.TRUE.equals(this.usesSSL);
	}

	public UpdateCheckerRequestOptions uri(Uri uri) {
		this.uri = uri;
		return this;
	}

	public UpdateCheckerRequestOptions timeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public UpdateCheckerRequestOptions shouldRunRegardlessNetworkState(
			boolean shouldRunRegardlessNetworkState) {
		this.shouldRunRegardlessNetworkState = shouldRunRegardlessNetworkState;
		return this;
	}
}
