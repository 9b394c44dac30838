/*
 * Turns an Android package id into a company string by dropping a leading "test." and swapping the
 * first two dot-separated segments.
 */
package com.velvanor.android.pullnotification.util;

import android.content.Context;

import java.util.regex.Pattern;

public class CompanyUtil {

    /**
     * split takes a regex, so the period is quoted to match literally instead of matching any
     * character.
     */
    private static String RX_QUOTED_PERIOD = Pattern.quote(".");

    public static String companyFromPackageId(String packageId) {
        String pid;
        if (packageId.startsWith("test.")) {
            pid = packageId.substring(5);
        } else {
            pid = packageId;
        }

        // Limit 3 keeps the tail whole: "test.org.foo.bar.baz" becomes "org.foo.bar.baz", splits
        // into ["org","foo","bar.baz"] and yields "foo.org", while "org.foo" has only two parts
        // and yields null.
        String[] cs = pid.split(RX_QUOTED_PERIOD, 3);
        if (3 <= cs.length) {
            return cs[1] + "." + cs[0];
        } else {
            return null;
        }
    }

    public static String companyOfCurrentApplication(Context context) {
        return companyFromPackageId(context.getPackageName());
    }
}
