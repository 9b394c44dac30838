/*
 * Holds either an error code or a notification parsed from server JSON. The parsing constructor
 * accepts the JSON only when its "package" equals the requested package id and sequence, uri and
 * message are all present. Otherwise the instance becomes an ERROR_UNEXPECTED_RESPONSE error.
 * Localized text is looked up by trying keys from the most to the least specific locale, ending
 * with "en".
 */
package com.velvanor.android.pullnotification;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationImpl implements Notification {
	/**
	 * ERROR_NONE (0) means a valid notification; any other value marks an error instance whose
	 * other fields are unset.
	 */
	private int errorCode;
	private long sequence;
	private Uri uri;
	private JSONObject message;
	private JSONObject positiveButtonTitle;
	/**
	 * Set by NotificationClient after construction; getMessage and getPositiveButtonTitle use it
	 * as their locale.
	 */
	private Locale defaultLocale;
	private NotificationImpl() {}

	NotificationImpl(int errorCode) {
		this.errorCode = errorCode;
	}
	
	NotificationImpl(JSONObject json, RequestAttributes options) {
		boolean isValid;
		isValid = options.packageId.equals(json.optString("package", null));
		if (isValid) {
			// A missing sequence becomes -1, which the validity check below rejects.
			sequence = json.optLong("sequence", -1);
			String uriString = json.optString("uri", null);
			uri = TextUtils.isEmpty(uriString) ? null : Uri.parse(uriString);
			message = json.optJSONObject("message");
			positiveButtonTitle = json.optJSONObject("okButton");
			// no negative button
			isValid = sequence >= 0 && uri != null && message != null;
		}
		if (!isValid) {
			errorCode = NotificationClient.ERROR_UNEXPECTED_RESPONSE;
		}
	}

	public boolean isError() {
		return errorCode != NotificationClient.ERROR_NONE;
	}
	public int getErrorCode() {
		return errorCode;
	}
	
	@Override
	public long getSequence() {
		return sequence;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public String getMessage() {
		return getMessageForLocale(defaultLocale);
	}
	
	/**
	 * Creates the ordered list of localized dictionary keys to try for the given locale.
	 * e.g. ja_JP_TV -> ja_JP -> ja -> en
	 * @param locale the preferred locale.
	 * @return ordered list of keys to try
	 */
	private List<String> localizedDictionaryKeysFromLocale(Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();

		List<String> result = new ArrayList<String>();
		// The variant is used only together with a country. Example: fr_CA yields fr_CA, fr, en;
		// en_US yields en_US, en, with "en" listed once.
		if (!TextUtils.isEmpty(variant) && !TextUtils.isEmpty(country)) {
			result.add(language + "_" + country + "_" + variant);
		}
		if (!TextUtils.isEmpty(country)) {
			result.add(language + "_" + country);
		}
		if (!language.equals("en")) {
			result.add(language);
		}
		result.add("en");
		return result;
	}
	
	@Override
	public String getMessageForLocale(Locale locale) {
		// The first non-empty value wins; null if no key matches.
		for (String lang: localizedDictionaryKeysFromLocale(locale)) {
			String value = getLocalizedMessageForKey(lang);
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		return null;
	}

	private String getLocalizedMessageForKey(String key) {
		// optString gives "" for a missing key, which the caller treats as absent.
		return message.optString(key);
	}
	
	@Override
	public String getPositiveButtonTitle() {
		String value = getPositiveButtonTitleForLocale(defaultLocale);
		return TextUtils.isEmpty(value) ? null : value;
	}

	@Override
	public String getPositiveButtonTitleForLocale(Locale locale) {
		for (String lang: localizedDictionaryKeysFromLocale(locale)) {
			String value = getLocalizedPositiveButtonForKey(lang);
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		return null;
	}

	private String getLocalizedPositiveButtonForKey(String key) {
		// "okButton" is optional in the response
		if (positiveButtonTitle == null) {
			// Without "okButton", every key yields null, so title lookups return null.
			return null;
		}
		return positiveButtonTitle.optString(key);
	}

	@Override
	public String getNegativeButtonTitle() {
		return getNegativeButtonTitleForLocale(defaultLocale);
	}

	@Override
	public String getNegativeButtonTitleForLocale(Locale locale) {
		// Always null, since the response carries no negative button field.
		return null;
	}

	void setDefaultLocale(Locale locale) {
		this.defaultLocale = locale;
	}
}
