/*
 * Adapts the Bead held by an ExitManager to GenericExitAd. Readiness depends only on whether
 * getBead returns a Bead, and prepare starts no load and never calls its listener.
 */
package com.velvanor.android.app.exitad;

import android.app.Activity;
import android.view.View;

import com.velvanor.android.app.bead.ExitManager;

import jp.beyond.sdk.Bead;

public class EasyBeadFallbackAd implements GenericExitAd {
    private ExitManager exitManager;

    private EasyBeadFallbackAd() {
    }

    public EasyBeadFallbackAd(ExitManager exitManager) {
        this.exitManager = exitManager;
    }

    @Override
    public boolean prepare(final Activity activity, final PrepareListener listener) {
        return this.exitManager.getBead() != null;
    }

    @Override
    public boolean show(final Activity activity, final ShowListener callback) {
        Bead bead = exitManager.getBead();
        if (bead == null) {
            return false;
        }
        // The listener given to b reports Cancel and the one given to a reports Exit to the
        // caller's ShowListener.
        bead.b(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(
                        EasyBeadFallbackAd.this, DismissState.Cancel);
            }
        });
        bead.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(
                        EasyBeadFallbackAd.this, DismissState.Exit);
            }
        });
        // The result of b(activity) becomes this method's result, telling ExitGuard whether the ad
        // counts as shown.
        return bead.b(activity);
    }

    @Override
    public boolean isReadyToShow() {
        return this.exitManager.getBead() != null;
    }

    @Override
    public void destroy() {
    }
}
