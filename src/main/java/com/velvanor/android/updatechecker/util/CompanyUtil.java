package com.velvanor.android.updatechecker.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Derives a company id from the first two parts of a package name.
 */
public class CompanyUtil {
    private static String RX_QUOTED_PERIOD = Pattern.quote(".");

    public static String companyFromPackageId(String packageId) {
        String pid = packageId;

        // in test environment, package name may start with "test."
        // which should be removed to parse package name correctly.
        final String        RX_TEST = "test.";
        final int           RX_TEST_LEN = RX_TEST.length();
        if (pid.startsWith("test."))
            pid = pid.substring(RX_TEST_LEN);

        // Limit 3 keeps anything after the second period in the last element; e.g.
        // "com.example.app" gives "example.com", while a name with fewer than two periods gives
        // null.
        String[] comp = pid.split(RX_QUOTED_PERIOD, 3);
        if (comp.length > 2)
            return comp[1] + "." + comp[0];
        else
            return null;
    }

    public static String companyOfCurrentApplication(Context context) {
        return companyFromPackageId(context.getPackageName());
    }

}
