/*
 * Runs install only while keyOfPerformed is unset, then sets the key; if install throws, the key
 * stays unset.
 */
package com.velvanor.android.app;

import android.content.SharedPreferences;

public class TaskOnInstallation {
    public static void performTaskOnFirstInstallation(SharedPreferences prefs, String keyOfPerformed, Runnable install) {
        if (!prefs.getBoolean(keyOfPerformed, false)) {
            install.run();
            prefs.edit().putBoolean(keyOfPerformed, true).commit();
        }
    }
}
