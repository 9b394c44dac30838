/*
 * Process-wide forwarding point for ad integration: activities report lifecycle events and ad
 * containers to one AdManager, which passes them on to a pluggable Backend and FragmentBackend.
 * The shared instance starts with a do-nothing NullBackend for lifecycle calls and no fragment
 * backend. Until a fragment backend is set, the attach, detach, resume and pause calls go to a
 * private NullBackend. Installing a backend that also implements FragmentBackend supplies the
 * fragment side too, and the enabled-delegate setter is passed to whichever backends accept it.
 */
package com.velvanor.android.easyadkit;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

public class AdManager {
	public static interface Backend {
		void onActivityCreate(Activity activity, Bundle savedInstanceState);
		void onActivityDestroy(Activity activity);
	    void onActivityStart(Activity activity);
	    void onActivityStop(Activity activity);
	    void onActivityResume(Activity activity);
	    void onActivityPause(Activity activity);
	    void onActivityConfigurationChanged(Activity activity, Configuration newConfig);
	    void onActivitySaveInstanceState(Activity activity, Bundle outState);
	}
	/**
	 * Backends that accept this delegate ask it whether an ad may be shown for the given object.
	 */
	public static interface AdvertisementsEnabledDelegate {
		public boolean canPresentAdvertisement(Object object);

	}
	
	public static interface AdvertisementsEnabledDelegateSupport {
		public void setAdvertisementsEnabledDelegate(
				AdvertisementsEnabledDelegate delegate);
	}	
	public static interface FragmentBackend {
	    void attachAd(Activity activity, ViewGroup viewGroup);
	    void detachAd(Activity activity, ViewGroup viewGroup);
	    void resumeAd(Activity activity, ViewGroup viewGroup);
	    void pauseAd(Activity activity, ViewGroup viewGroup);
	}
	
	private static AdManager sharedInstance;
	static {
		sharedInstance = new AdManager();
		sharedInstance.backend = new NullBackend();
	}
	public static AdManager getInstance() {
		return sharedInstance;
	}

	private Backend backend;
	public Backend getBackend() {
		return backend;
	}
	public void setBackend(Backend backend) {
		this.backend = backend;
		// Adopts the backend only when no fragment backend is set, so the first FragmentBackend
		// installed this way stays even after a later setBackend; use setFragmentBackend to
		// replace it.
		if (fragmentBackend == null && backend instanceof FragmentBackend) {
			setFragmentBackend((FragmentBackend)backend);
		}
	}

	private FragmentBackend nullBackend = new NullBackend();
	private FragmentBackend fragmentBackend;
	public FragmentBackend getFragmentBackend() {
		return fragmentBackend;
	}
	public void setFragmentBackend(FragmentBackend fragmentBackend) {
		this.fragmentBackend = fragmentBackend;
	}

	/**
	 * Each lifecycle call goes to the backend current at call time, so switching backends
	 * mid-lifecycle splits one activity's events between two backends.
	 */
	public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
		backend.onActivityCreate(activity, savedInstanceState);
	}

	public void onActivityDestory(Activity activity) {
		backend.onActivityDestroy(activity);
	}

	public void onActivityStart(Activity activity) {
		backend.onActivityStart(activity);
	}

	public void onActivityStop(Activity activity) {
		backend.onActivityStop(activity);
	}

	public void onActivityResume(Activity activity) {
		backend.onActivityResume(activity);
	}

	public void onActivityPause(Activity activity) {
		backend.onActivityPause(activity);
	}

	public void onActivityConfigurationChanged(Activity activity,
			Configuration newConfig) {
		backend.onActivityConfigurationChanged(activity, newConfig);
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		backend.onActivitySaveInstanceState(activity, outState);
	}
	
    /**
     * Unlike the lifecycle calls, fragment calls never reach a null backend: while none is set,
     * they go to the private NullBackend.
     */
    private FragmentBackend getNonNullFragmentBackend() {
    	return (fragmentBackend == null ? nullBackend : fragmentBackend);
    }
	public void attachAd(Activity activity, ViewGroup viewGroup) {
		getNonNullFragmentBackend().attachAd(activity, viewGroup);
	}
	public void detachAd(Activity activity, ViewGroup viewGroup) {
		getNonNullFragmentBackend().detachAd(activity, viewGroup);
	}
	public void resumeAd(Activity activity, ViewGroup viewGroup) {
		getNonNullFragmentBackend().resumeAd(activity, viewGroup);
	}
	public void pauseAd(Activity activity, ViewGroup viewGroup) {
		getNonNullFragmentBackend().pauseAd(activity, viewGroup);
	}
	
	/**
	 * If the same object is both backend and fragment backend, as after setBackend adopts it, it
	 * receives the delegate twice.
	 */
	public void setAdvertisementsEnabledDelegate(AdvertisementsEnabledDelegate delegate) {
		if (backend instanceof AdvertisementsEnabledDelegateSupport) {
			((AdvertisementsEnabledDelegateSupport)backend).setAdvertisementsEnabledDelegate(delegate);
		}

		if (fragmentBackend instanceof AdvertisementsEnabledDelegateSupport) {
			((AdvertisementsEnabledDelegateSupport)fragmentBackend).setAdvertisementsEnabledDelegate(delegate);
		}
	}
	

	/**
	 * Implements every interface with empty bodies, so one instance can fill both the lifecycle
	 * and fragment roles and silently accept a delegate.
	 */
	public static class NullBackend implements Backend, FragmentBackend, AdvertisementsEnabledDelegateSupport {

		@Override
		public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityDestroy(Activity activity) {
		}

		@Override
		public void onActivityStart(Activity activity) {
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

		@Override
		public void attachAd(Activity activity, ViewGroup viewGroup) {
		}

		@Override
		public void detachAd(Activity activity, ViewGroup viewGroup) {
		}

		@Override
		public void resumeAd(Activity activity, ViewGroup viewGroup) {
		}

		@Override
		public void pauseAd(Activity activity, ViewGroup viewGroup) {
		}

		@Override
		public void setAdvertisementsEnabledDelegate(
				AdvertisementsEnabledDelegate delegate) {
		}
	}


}
