/*
 * Read-only view of a fetched update spec given to the delegate: the offered version, its links
 * and a localized message, plus comparison against version codes.
 */
package com.velvanor.android.updatechecker;

import android.net.Uri;

import java.util.Locale;

public interface VersionInfo {
    public abstract boolean isUpdateAvailable();

    public abstract String getVersionName();

    public abstract int getVersionCode();

    public abstract boolean isNewerThan(int versionCode);

    public abstract Uri getDetailUri();

    public abstract Uri getDownloadUri();

    public abstract String getMessage();

    public abstract String getMessageForLocale(Locale locale);

}
