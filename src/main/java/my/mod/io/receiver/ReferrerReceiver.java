/*
 * Handles the INSTALL_REFERRER broadcast. When the action matches and the intent carries a
 * "referrer" extra, the string is saved twice: through SharedPreferencesUtil, and under the
 * "referrer" key of the default shared preferences. It is then passed to sendTracker, which splits
 * it into decoded key/value pairs, and last it is scanned for a utm_content parameter to log.
 * onReceive works only from its own context argument, while setActivity fills the two fields from
 * an activity.
 */
package my.mod.io.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import common.awssnspush.util.SharedPreferencesUtil;
import common.dbgutil.Loj;

import java.net.URLDecoder;
import java.util.HashMap;

public class ReferrerReceiver extends BroadcastReceiver {

    Activity mActivity = null;
    Context context = null;
    static final String TAG = ReferrerReceiver.class.getSimpleName();

    /**
     * Takes the base context of the given activity, so the activity must not be null.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        context = mActivity.getBaseContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The null check comes first because an intent may carry no action; any other action
        // leaves the method with nothing done.
        if (action != null && TextUtils.equals("com.android.vending.INSTALL_REFERRER", action)) {

            String referrer = "";
            try {
                referrer = intent.getStringExtra("referrer");
                Loj.d(TAG, "referrer =" + referrer);
                // With no referrer extra, the method returns before anything is stored or parsed.
                if (referrer == null) return;
                // The push library sends it with its SNS endpoint (RegistrationUtil).
                new SharedPreferencesUtil(context).putInstallReferrer(referrer);
                writePreference(context, referrer);
                sendTracker(intent);
                // Example: "utm_source=a&utm_content=b" splits into two params; the loop logs "b"
                // and returns at the first utm_content match.
                String[] params = referrer.split("&");
                for (String param : params) {
                    if (param.startsWith("utm_content=")) {
                        Log.i("ReferrerReceiver", param.substring("utm_content=".length()));
                    return;
                  }
                }
            } catch (Exception ex) {
                Loj.d(TAG, ex.getMessage());
            }
        }
    }

    private void writePreference(Context context, String referrer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REFERRER_PREFERENCE, referrer);
        // commit writes synchronously, so the value is on disk before sendTracker runs.
        editor.commit();
    }

    private void sendTracker(Intent intent) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            // The extra is read under the same name that is used as the preference key.
            if (intent.hasExtra(REFERRER_PREFERENCE)) {
                String referrer = intent.getStringExtra(REFERRER_PREFERENCE);
                referrer = intent.getStringExtra(REFERRER_PREFERENCE);
                String[] params = referrer.split("&");
                for (String param : params) {
                    String[] values = param.split("=");
                    // Example: "a=1&b=x%20y" gives {a=1, b=x y}. A param without "=" makes
                    // values[1] throw, and the catch below keeps only the pairs read before it.
                    map.put(URLDecoder.decode(values[0]),URLDecoder.decode(values[1]));
                }
            }
        } catch (Exception ex) {
            Loj.d(TAG, ex.getMessage());
        }

    }
    /**
     * Serves both as the intent extra name and as the key in the default shared preferences.
     */
    static final String REFERRER_PREFERENCE = "referrer";
}
