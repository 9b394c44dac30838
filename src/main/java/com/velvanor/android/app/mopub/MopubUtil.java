/*
 * Checks once, by loading the MoPub view class by name, whether the SDK is on the classpath, and
 * caches the answer in a static Boolean where null means not yet checked.
 */
package com.velvanor.android.app.mopub;

public class MopubUtil {
    private static Boolean isSdkAvailable = null;
    public static boolean isSdkAvailable() {
        if (isSdkAvailable != null) {
            return isSdkAvailable.booleanValue();
        }

        // Set to false first so that a failed lookup is cached as well and the class is not
        // searched for again.
        isSdkAvailable = false;
        try {
            Class<?> cls = Class.forName("com.mopub.mobileads.MoPubView");
            isSdkAvailable = (cls != null);
        } catch (ClassNotFoundException e) {
        }

        return isSdkAvailable.booleanValue();
    }
}
