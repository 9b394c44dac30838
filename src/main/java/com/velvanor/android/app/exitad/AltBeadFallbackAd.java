/*
 * Adapts an AltBead exit display to GenericExitAd, reporting itself as always prepared and ready
 * to show. show passes the display to showExit and turns its callbacks into ShowListener dismiss
 * states.
 */
package com.velvanor.android.app.exitad;

import android.app.Activity;

import com.velvanor.android.app.altbead.AltBead;

public class AltBeadFallbackAd implements GenericExitAd {
    private AltBead altBead;

    private AltBeadFallbackAd() {

    }
    public AltBeadFallbackAd(AltBead altBead) {
        this.altBead = altBead;
    }

    @Override
    public boolean prepare(final Activity activity, final PrepareListener listener) {
        return true;
    }

    @Override
    public boolean isReadyToShow() {
        return true;
    }

    @Override
    public boolean show(Activity activity, final ShowListener listener) {
        altBead.showExit(activity, new AltBead.ShowCallback() {

            @Override
            public void onUnprepared() {
                // Reported as Unknown, which ExitGuard answers with its own exit confirmation
                // dialog.
                listener.onDismiss(AltBeadFallbackAd.this, GenericExitAd.DismissState.Unknown);
            }

            @Override
            public void onPresent() {
            }

            @Override
            public void onDismiss(boolean isExitSelected) {
                // Exit when the user chose to exit, Cancel otherwise.
                GenericExitAd.DismissState state = isExitSelected ? GenericExitAd.DismissState.Exit
                        : GenericExitAd.DismissState.Cancel;
                listener.onDismiss(AltBeadFallbackAd.this, state);
            }

        });
        return true;
    }

    /**
     * Leaves the AltBead untouched.
     */
    @Override
    public void destroy() {
    }

}
