package my.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small values kept in the app's default SharedPreferences.
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        // The same default file is read elsewhere (MediaPlayerActivity reads "retrievealbumart"),
        // so keys must not collide.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * @return the stored text, or "" when the key was never written
     */
    public String getString(String key) {
        // A key holding a non-string value throws ClassCastException.
        return preferences.getString(key, "");
    }

    /**
     * A null value removes the key, so a later getString gives "".
     */
    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * @return the stored number, or 0 when the key was never written
     */
    public long getLong(String key) {
        // A stored 0 can't be told apart from a key that was never written.
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
