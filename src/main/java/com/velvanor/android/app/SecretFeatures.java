/*
 * Stores an unlock flag, with the version it was set for, in the private "acclog" preferences;
 * resetOnUpdate clears the flag when the stored version is older than the current one.
 */
package com.velvanor.android.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SecretFeatures {
    private Context context;

    @SuppressWarnings("unused")
    private SecretFeatures() {
    }

    public SecretFeatures(Context context) {
        this.context = context;
    }

    public boolean isUnlocked() {
        return this.getSharedPreferences().getBoolean("flag", false);
    }

    public void setUnlocked(boolean flag) {
        // Stores version 0, so any positive current version given to resetOnUpdate locks it again.
        setUnlocked (flag, 0);
    }

    public void setUnlocked(boolean flag, int version) {
        this.getSharedPreferences().edit()
            .putBoolean("flag", flag)
            .putInt("version", version)
            .commit();
    }

    public void resetOnUpdate(int currentVersion) {
        if (isUnlocked()) {
            SharedPreferences prefs = getSharedPreferences();
            int version = prefs.getInt("version", 0);
            // Unlocked at version 3 with a current version of 5: 3 < 5 clears the flag, while a
            // current version of 3 leaves it set.
            if (version < currentVersion) {
                this.setUnlocked(false);
            }
        }
    }

    private SharedPreferences getSharedPreferences() {
        return this.context.getSharedPreferences("acclog", Context.MODE_PRIVATE);
    }
}
