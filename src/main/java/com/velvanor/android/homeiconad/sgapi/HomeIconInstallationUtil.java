/*
 * Handles a one-time installation notice by opening a browser on a notify URL. A boolean flag in
 * private SharedPreferences records that this happened. Callers check shouldNotifyInstallation
 * first, and launchBrowserToNotifyInstallation sets the flag. isHomeIconReturnIntent recognizes an
 * incoming intent whose data URI has the fixed host string.
 */
package com.velvanor.android.homeiconad.sgapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velvanor.util.Common;

public class HomeIconInstallationUtil {

    public static boolean isHomeIconReturnIntent(Context context, Intent intent) {
        Uri uri = intent.getData();
        if(uri != null && "homeiconret".equals(uri.getHost())) {
            return true;
        }
        return false;
    }

    private static final String PREF_NAME = "sghomeiconad";
    private static final String PREF_KEY = "didLaunchBrowser";
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    /**
     * Whether the installation still has to be notified.
     * @param context context
     * @return true if the browser has not been launched to notify the installation yet, false otherwise
     */
    public static boolean shouldNotifyInstallation(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        return !pref.getBoolean(PREF_KEY, false);
    }
    /**
     * start browser to notify the server that the app is installed.
     * @param context context
     */
    public static void launchBrowserToNotifyInstallation(Context context) {
        launchBrowserToNotifyInstallation(context, null);
    }
    /**
     * The flag is written only after the launch returns normally. If no browser activity exists at
     * all, the exception propagates and the flag stays false. commit writes synchronously.
     */
    public static void launchBrowserToNotifyInstallation(Context context, String applicationId) {
        _launchBrowserToNotifyInstallation(context, applicationId);
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PREF_KEY, true);
        editor.commit();
    }
    /**
     * With a null id, the URL comes from Common.getSendInstallUrl. Otherwise, the id is
     * URI-encoded into the query. The stock browser activity is tried first, and any ACTION_VIEW
     * handler is used as a fallback.
     */
    private static void _launchBrowserToNotifyInstallation(Context context, String applicationId) {
        Uri uri;
        if(applicationId == null) {
            uri = Uri.parse(Common.getSendInstallUrl(context));
        }else {
            uri = Uri.parse("http://ad.vendor.example/start/?id=" + Uri.encode(applicationId));
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            intent.setData(uri);
            context.startActivity(intent);
        }catch(ActivityNotFoundException nfe) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

}
