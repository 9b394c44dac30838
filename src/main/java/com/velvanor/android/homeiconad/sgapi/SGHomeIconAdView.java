/*
 * Adds a process-wide static switch that all instances share. While the switch is off, load() does
 * nothing, and this includes the load triggered by loadOnCreate during XML inflation. load(String)
 * is not overridden, so it still loads.
 */
package com.velvanor.android.homeiconad.sgapi;

import android.content.Context;
import android.util.AttributeSet;

import com.velvanor.android.homeiconad.HomeIconAdView;

public class SGHomeIconAdView extends HomeIconAdView {

    private static boolean advertisementEnabled = true;
    public static boolean isAdvertisementEnabled() {
        return advertisementEnabled;
    }
    public static void setAdvertisementEnabled(boolean b) {
        advertisementEnabled = b;
    }
    public SGHomeIconAdView(Context context, String appId) {
        super(context, appId);
    }

    public SGHomeIconAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SGHomeIconAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void load() {
        if(isAdvertisementEnabled()) {
            super.load();
        }
    }
}
