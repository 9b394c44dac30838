/*
 * Puts one MoPub banner view into a container ViewGroup that it finds in an activity by id, and
 * later removes and destroys that view. attachAd returns early unless the SDK class is present,
 * the container is non-null, the delegate allows ads and the container has no banner yet. When it
 * proceeds, it creates and adds a MoPubView, records it in a weak map keyed by container, and
 * starts loading. detachAd takes the entry out of the map and destroys the view. Of the activity
 * hooks, only start attaches and only destroy detaches; the rest do nothing.
 */
package com.velvanor.android.app.mopub;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.velvanor.android.easyadkit.AdManager;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class AdManagerMopubBackend implements AdManager.AdvertisementsEnabledDelegateSupport, AdManager.Backend, AdManager.FragmentBackend {
    private String adUnitId;
    private int adViewContainerId;
    private AdManager.AdvertisementsEnabledDelegate advertisementsEnabledDelegate;

    /**
     * The keys are weak through WeakHashMap and the values are WeakReferences, so the map alone
     * keeps neither a container nor its view alive. Once either has been collected, the lookup
     * yields null.
     */
    private WeakHashMap<ViewGroup, WeakReference<MoPubView>> adViews = new WeakHashMap<ViewGroup, WeakReference<MoPubView>>();

    private AdManagerMopubBackend() {}
    public AdManagerMopubBackend(String adUnitId, int adViewContainerId) {
        this.adUnitId = adUnitId;
        this.adViewContainerId = adViewContainerId;
    }

    public static boolean isSdkAvailable() {
        return MopubUtil.isSdkAvailable();
    }

    @Override
    public void setAdvertisementsEnabledDelegate(AdManager.AdvertisementsEnabledDelegate delegate) {
        advertisementsEnabledDelegate = delegate;
    }

    private boolean canPresentAdvertisement() {
        // With no delegate set, ads are always allowed.
        return advertisementsEnabledDelegate == null ? true : advertisementsEnabledDelegate.canPresentAdvertisement(this);
    }

    private MoPubView adViewInContainerView(ViewGroup container) {
        return adViewInContainerView(container, false);
    }
    /**
     * With andRemove true, the entry is read and removed in one step, so a later detach of the
     * same container finds nothing and cannot destroy the view twice.
     */
    private MoPubView adViewInContainerView(ViewGroup container, boolean andRemove) {
        WeakReference<MoPubView> ref;
        if (andRemove) {
            ref = adViews.remove(container);
        }
        else {
            ref = adViews.get(container);
        }
        // Returns null when there is no entry, or when the referenced view has already been
        // collected.
        return ref == null ? null : ref.get();
    }

    public int getAdViewContainerId() {
        return adViewContainerId;
    }
    public void setAdViewContainerId(int adViewContainerId) {
        this.adViewContainerId = adViewContainerId;
    }

    /**
     * Returns null when the id matches no view or matches one that is not a ViewGroup; attachAd
     * and detachAd then return without doing anything.
     */
    private ViewGroup findContainerView(Activity activity) {
        View v = activity.findViewById(getAdViewContainerId());
        if (v instanceof ViewGroup) {
            return (ViewGroup)v;
        }
        else {
            return null;
        }
    }

    @Override
    public void attachAd(Activity activity, ViewGroup adViewContainer) {
        if (!isSdkAvailable()) return;

        if (adViewContainer == null) return;
        if (!canPresentAdvertisement()) return;
        // One banner per container, so a repeated attach does nothing while the recorded view is
        // still alive.
        if (adViewInContainerView(adViewContainer) != null) return;
        
        MoPubView adView = new MoPubView(activity);
        adView.setAdUnitId(adUnitId);
        adViewContainer.addView(adView);
        // The view is recorded before loadAd, so a later attach skips this container and a later
        // detach can find the view.
        adViews.put(adViewContainer, new WeakReference<MoPubView>(adView));
        adView.loadAd();
    }

    @Override
    public void detachAd(Activity activity, ViewGroup adViewContainer) {
        if (!isSdkAvailable()) return;

        if (adViewContainer == null) return;
        
        MoPubView adView = adViewInContainerView(adViewContainer, true);
        if (adView != null) {
            adViewContainer.removeView(adView);
            adView.destroy();
        }
    }

    @Override
    public void resumeAd(Activity activity, ViewGroup adViewContainer) {
        
    }

    @Override
    public void pauseAd(Activity activity, ViewGroup adViewContainer) {
        
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Detaches on destroy, not on stop, so the banner stays in place across stop and start.
        detachAd(activity, findContainerView(activity));
    }

    @Override
    public void onActivityStart(Activity activity) {
        // Runs on every start; the existing-view check in attachAd keeps a restart from adding a
        // second banner.
        attachAd(activity, findContainerView(activity));
    }

    @Override
    public void onActivityStop(Activity activity) {
        
    }

    @Override
    public void onActivityResume(Activity activity) {
        
    }

    @Override
    public void onActivityPause(Activity activity) {
        
    }

    @Override
    public void onActivityConfigurationChanged(Activity activity,
                                               Configuration newConfig) {
        
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        
    }

}
