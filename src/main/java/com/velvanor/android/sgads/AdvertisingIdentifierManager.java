/*
 * Holds one process-wide IdentifierManager, a NullIdentifierManager, and returns that same
 * instance to every caller.
 */
package com.velvanor.android.sgads;

public class AdvertisingIdentifierManager {

    private static IdentifierManager sharedManager = new NullIdentifierManager();
    
    public static IdentifierManager getSharedManager () {
        return sharedManager;
    }

}
