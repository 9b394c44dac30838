/*
 * Shows Flurry banner ads in a container ViewGroup that is looked up by id in each activity: the
 * ad is attached on activity start and removed on stop. A set records which containers already
 * have an ad attached or pending, so a repeated attach does nothing. If the ad space already has a
 * loaded ad, it is displayed at once. Otherwise a listener is registered with `FlurryAdUtil` under
 * the ad space and a fetch starts; that listener displays the ad when it arrives. An optional
 * delegate can veto presentation, and it is consulted both before the fetch and again on receipt.
 */
package com.velvanor.android.app.flurry.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.velvanor.android.easyadkit.AdManager;

import java.util.HashSet;
import java.util.Set;

public class AdManagerFlurryBackend implements AdManager.AdvertisementsEnabledDelegateSupport, AdManager.Backend, AdManager.FragmentBackend {
    private String adSpace;
    private int adViewContainerId;
    private AdManager.AdvertisementsEnabledDelegate advertisementsEnabledDelegate;
    /**
     * Containers that have an ad shown or being fetched; entries are removed by `detachAd` or when
     * a fetch fails.
     */
    private Set<ViewGroup> adAttachedViewGroups = new HashSet<ViewGroup>();

    private AdManagerFlurryBackend() {}
    public AdManagerFlurryBackend(String adSpace, int adViewContainerId) {
        this.adSpace = adSpace;
        this.adViewContainerId = adViewContainerId;
    }

	@Override
	public void setAdvertisementsEnabledDelegate(
			AdManager.AdvertisementsEnabledDelegate advertisementsEnabledDelegate) {
        this.advertisementsEnabledDelegate = advertisementsEnabledDelegate;
	}

    private boolean canPresentAdvertisement() {
        // With no delegate set, ads are always allowed.
        if(advertisementsEnabledDelegate == null) {
            return true;
        }
        else {
            return advertisementsEnabledDelegate.canPresentAdvertisement(this);
        }
    }

	public int getAdViewContainerId() {
		return adViewContainerId;
	}

	public void setAdViewContainerId(int adViewContainerId) {
		this.adViewContainerId = adViewContainerId;
	}
    
    /**
     * 広告表示領域にあった FlurryAdSize を返します
     * 
     * @param containerView 広告表示領域
     * @return FlurryAdSize
     */
    private FlurryAdSize getAdSizeForContainerView(ViewGroup containerView) {
        // The container is not examined; every fetch requests `BANNER_BOTTOM`.
        return FlurryAdSize.BANNER_BOTTOM;
    }
    
    /**
     * activityから広告表示領域の ViewGroup を取得します
     */
    private ViewGroup findContainerView(Activity activity) {
        View view = activity.findViewById(getAdViewContainerId());
        // Returns null when the id is absent or names a non-ViewGroup view, and
        // `attachAd`/`detachAd` then return early.
        return (view instanceof ViewGroup) ? (ViewGroup)view : null; 
    }

    /**
     * 広告の表示・非表示を担う ViewGroup が広告表示済みかどうかを問い合わせる
     */
    private boolean isAdAttached(ViewGroup viewGroup) {
        return adAttachedViewGroups.contains(viewGroup);
    }

    @Override
    public void attachAd(Activity activity, ViewGroup containerView) {
        if(containerView == null) {
            return;
        }

        if(!FlurryAdUtil.getInstance().isReady()) {
            return;
        }

        if(!canPresentAdvertisement()) {
            return;
        }

        if(isAdAttached(containerView)) {
            return;
        }
        // Recorded before the fetch, so a second attach while a fetch is pending starts no second
        // fetch.
        adAttachedViewGroups.add(containerView);

        if(FlurryAds.isAdReady(adSpace)) {
            // すでにロード済みなのでそのまま表示する
            FlurryAds.displayAd(activity, adSpace, containerView);
        }
        else {
            // ロードしたら表示する
            CustomFlurryAdListener listener = new CustomFlurryAdListener(activity, containerView);
            // Replaces any listener previously registered for this ad space, so only the latest
            // container receives the load callback.
            FlurryAdUtil.getInstance().putAdListener(adSpace, listener);
            FlurryAds.fetchAd(activity, adSpace, containerView, getAdSizeForContainerView(containerView));
        }
    }
    
    
    @Override
    public void detachAd(Activity activity, ViewGroup containerView) {
        if(containerView == null) {
            return;
        }

        if(!FlurryAdUtil.getInstance().isReady()) {
            return;
        }

        // Unlike `attachAd`, this does not consult the delegate, so ads are removed even while the
        // delegate disallows them.
        FlurryAds.removeAd(activity, adSpace, containerView);
        adAttachedViewGroups.remove(containerView);
    }
    
    @Override
    public void resumeAd(Activity activity, ViewGroup containerView) {
    }

    @Override
    public void pauseAd(Activity activity, ViewGroup containerView) {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }
    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    ////////////////////////////////////////////////////////////////////
    // activity lifecycle
    ////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityStart(Activity activity) {
        // The session is started before attaching; `onActivityStop` undoes the two steps in
        // reverse order.
        FlurryAdUtil.getInstance().onStartSession(activity);
        attachAd(activity, findContainerView(activity));
    }
    @Override
    public void onActivityStop(Activity activity) {
        detachAd(activity, findContainerView(activity));
        FlurryAdUtil.getInstance().onEndSession(activity);
    }
    @Override
    public void onActivityResume(Activity activity) {
    }
    @Override
    public void onActivityPause(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    
    
    /////////////////////////////////////////////////////////////////////////////
    // CustomFlurryAdListener
    /////////////////////////////////////////////////////////////////////////////
    class CustomFlurryAdListener extends FlurryAdUtil.FlurryNullAdListener {
        private Activity activity;
        private ViewGroup containerView;

        @SuppressWarnings("unused")
        private CustomFlurryAdListener() {}
        CustomFlurryAdListener(Activity activity, ViewGroup containerView) {
            this.activity = activity;
            this.containerView = containerView;
        }

        @Override
        public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
            return canPresentAdvertisement();
        }

        @Override
        public void spaceDidFailToReceiveAd(String adSpace) {
            // Dropping the container lets a later `attachAd` for it try again.
            adAttachedViewGroups.remove(containerView);
        }

        @Override
        public void spaceDidReceiveAd(String adSpace) {
            // The delegate is checked again because its answer may have changed between the fetch
            // and the ad's arrival.
            if(!canPresentAdvertisement()) {
                return;
            }
            FlurryAds.displayAd(activity, adSpace, containerView);
        }
    }
}
