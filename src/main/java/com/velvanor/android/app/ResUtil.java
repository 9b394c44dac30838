/*
 * Looks up a string resource by name at run time; getIdentifier returns 0 when the name is not
 * found, and defaultValue is then returned.
 */
package com.velvanor.android.app;

import android.content.Context;

public class ResUtil {
    public static String getString(Context context, String name, String defaultValue) {
        String value = defaultValue;

        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id != 0) {
            value = context.getString(id);
        }
        return value;
    }
}
