/*
 * Holds either an error code or the fields parsed from the spec JSON. The JSON constructor checks
 * that the spec belongs to the requested package and has the required fields, and marks the result
 * ERROR_UNEXPECTED_RESPONSE otherwise. UpdateChecker then sets the current version code and the
 * default locale, which isUpdateAvailable and getMessage read.
 */
package com.velvanor.android.updatechecker;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

class VersionInfoImpl implements VersionInfo {
    private Uri downloadUri;
    private Uri detailUri;
    private int versionCode;
    private String versionName;

    /**
     * Stays -1 until set after the task finishes; isUpdateAvailable compares against it.
     */
    private int currentVersionCode = -1;

    /**
     * Maps locale keys such as "en" or "pt_BR" to message text.
     */
    private JSONObject message;
    private Locale defaultLocale;

    private int errorCode = UpdateChecker.ERROR_NONE;

    private VersionInfoImpl() {
    }

    VersionInfoImpl(int errorCode) {
        this.errorCode = errorCode;
    }

    VersionInfoImpl(JSONObject data, UpdateCheckerRequestOptions options) {
        boolean isDataValid = true;

        // packageId is non-null here because run fills it before the task starts; on a mismatch no
        // other field is read and the result is only an error.
        isDataValid &= options.packageId.equals(data.optString("package", null));

        if (isDataValid) {
            this.versionName = data.optString("versionName", null);
            this.versionCode = data.optInt("versionCode", -1);

            // Empty or missing strings become null rather than an empty Uri.
            this.detailUri = TextUtils.isEmpty(data.optString("detailUri",
                    null)) ? null : Uri.parse(data.optString("detailUri",
                    null));
            this.downloadUri = TextUtils.isEmpty(data.optString("downloadUri",
                    null)) ? null : Uri.parse(data.optString("downloadUri",
                    null));

            this.message = data.optJSONObject("message");

            isDataValid &= this.versionName != null;
            isDataValid &= this.versionCode >= 0;
            isDataValid &= this.detailUri != null;
            isDataValid &= this.message != null;
        }

        if (!isDataValid) {
            errorCode = UpdateChecker.ERROR_UNEXPECTED_RESPONSE;
        }
    }

    public boolean isError() {
        return errorCode != UpdateChecker.ERROR_NONE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * With a server versionCode of 5, a current code of 4 gives true and 5 gives false.
     */
    public boolean isUpdateAvailable() {
        assert (this.currentVersionCode > 0);
        return isNewerThan(this.currentVersionCode);
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public Uri getDetailUri() {
        return detailUri;
    }

    public Uri getDownloadUri() {
        return downloadUri;
    }

    public String getMessage() {
        return getMessageForLocale(getDefaultLocale());
    }

    Locale getDefaultLocale() {
        return defaultLocale;
    }

    void setDefaultLocale(Locale defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    void setCurrentVersionCode(int currentVersionCode) {
        this.currentVersionCode = currentVersionCode;
    }

    /**
     * optString yields an empty string for a missing key, which is mapped to null so callers fall
     * through to the next key.
     */
    private String getLocalizedMessageForKey(String key) {
        String s = message.optString(key);
        return TextUtils.isEmpty(s) ? null : s;
    }

    /**
     * Tries the most specific key first: for language pt, country BR and no variant it looks up
     * "pt_BR", then "pt", then "en", and returns null if none has text. The three-part key is
     * tried only when both country and variant are set.
     */
    public String getMessageForLocale(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        if (!TextUtils.isEmpty(variant) && !TextUtils.isEmpty(country)) {
            String loc = getLocalizedMessageForKey(String.format("%s_%s_%s",
                    language, country, variant));
            if (loc != null) {
                return loc;
            }
        }

        if (!TextUtils.isEmpty(country)) {
            String loc = getLocalizedMessageForKey(String.format("%s_%s",
                    language, country));
            if (loc != null) {
                return loc;
            }
        }

        {
            String loc = getLocalizedMessageForKey(language);
            if (loc != null) {
                return loc;
            }
        }

        // Check for 'en' for all locales.
        {
            return getLocalizedMessageForKey("en");
        }
    }

    /**
     * Strictly greater, so an equal code is not newer.
     */
    public boolean isNewerThan(int versionCode) {
        return this.getVersionCode() > versionCode;
    }
}
