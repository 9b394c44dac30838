/*
 * Holds the settings for one unlock request, set through chained setters that each return this and
 * read directly by FeaturesUnlockClient in the same package. A null field means "use the default":
 * the client copies the object and fills null packageId, company, versionString and timeout.
 * getHost and shouldUseSSL turn the raw fields into the host name and the scheme choice.
 */
package com.velvanor.android.featuresunlock;

import android.net.Uri;
import android.text.TextUtils;

public class FeaturesUnlockRequestOptions {
	String     company;
	String     host;
	/**
	 * Defaults to "android" and is carried over by the copy constructor.
	 */
	String     platform = "android";
	String     packageId;
	String     versionString;
	/**
	 * Boolean rather than boolean so an unset value stays distinct; only an explicit TRUE selects
	 * https.
	 */
	Boolean    usesSSL;
	Uri        uri;
	/**
	 * Integer so null can mean unset; the client replaces null with 10000.
	 */
	Integer    timeout;
	boolean    shouldRunRegardlessNetworkState = false;
	
	/**
	 * Always null here, so getHost uses the company name alone as the host.
	 */
	final private static String subdomain = null;  // can be null
	
	public FeaturesUnlockRequestOptions() {
	}

	/**
	 * Copies field by field; the Uri is shared, which is harmless because android.net.Uri is
	 * immutable.
	 */
	public FeaturesUnlockRequestOptions(FeaturesUnlockRequestOptions copyFrom) {
		this();
		this.company         = copyFrom.company;
		this.host            = copyFrom.host;
		this.platform        = copyFrom.platform;
		this.packageId       = copyFrom.packageId;
		this.versionString   = copyFrom.versionString;
		this.usesSSL         = copyFrom.usesSSL;
		this.uri             = copyFrom.uri;
		this.timeout         = copyFrom.timeout;
		this.shouldRunRegardlessNetworkState = copyFrom.shouldRunRegardlessNetworkState;
	}
	
	public FeaturesUnlockRequestOptions company(String company) {
		this.company = company;
		return this;
	}

	public FeaturesUnlockRequestOptions host(String host) {
		this.host = host;
		return this;
	}

	/**
	 * A non-empty host wins; otherwise company is used, prefixed with subdomain and a dot when
	 * subdomain is non-empty, e.g. host "" and company "c" give "c"; null when both are empty,
	 * which run rejects.
	 */
	String getHost() {
		return TextUtils.isEmpty(host)
				? (TextUtils.isEmpty(company)
						? null
						: (TextUtils.isEmpty(subdomain) ? company : subdomain + "." + company))
				: host;
	}
	
	public FeaturesUnlockRequestOptions platform(String platform) {
		this.platform = platform;
		return this;
	}
	
	public FeaturesUnlockRequestOptions packageId(String packageId) {
		this.packageId = packageId;
		return this;
	}

	public FeaturesUnlockRequestOptions versionString(String versionString) {
		this.versionString = versionString;
		return this;
	}
	
	public FeaturesUnlockRequestOptions useSSL(Boolean useSSL) {
		this.usesSSL = useSSL;
		return this;
	}

	boolean shouldUseSSL() {
		return Boolean.TRUE.equals(usesSSL);
	}
	
	public FeaturesUnlockRequestOptions uri(Uri uri) {
		this.uri = uri;
		return this;
	}

	public FeaturesUnlockRequestOptions timeout(int timeout) {
		this.timeout = timeout;
		return this;		
	}

	public FeaturesUnlockRequestOptions shouldRunRegardlessNetworkState(boolean shouldRunRegardlessNetworkState) {
		this.shouldRunRegardlessNetworkState = shouldRunRegardlessNetworkState;
		return this;		
	}
}
