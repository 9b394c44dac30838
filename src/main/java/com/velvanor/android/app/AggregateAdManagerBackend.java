/*
 * Composite AdManager backend that forwards each activity lifecycle callback to a list of child
 * backends, which lets AbstractSGApplication install a banner backend and bead backends as one.
 * Children are called in insertion order on the caller's thread, and a child that throws stops the
 * remaining children for that callback. The advertisements-enabled delegate goes only to children
 * that support it.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvanor.android.easyadkit.AdManager.AdvertisementsEnabledDelegate;
import com.velvanor.android.easyadkit.AdManager.AdvertisementsEnabledDelegateSupport;
import com.velvanor.android.easyadkit.AdManager.Backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AggregateAdManagerBackend implements AdvertisementsEnabledDelegateSupport, Backend {
	/**
	 * A plain list: the same backend may be added twice and then receives every callback twice.
	 * The order of addition is the order of calls.
	 */
	private List<Backend> backends = new ArrayList<Backend>();
		
    
    public AggregateAdManagerBackend() {
    }
    
    /**
     * Array order becomes call order; for example, {banner} followed by addAll([exit, optional])
     * calls banner first, then exit, then optional.
     */
    public AggregateAdManagerBackend(Backend[] backends) {
        super();
        
        for (Backend backend : backends) {
            add(backend);
        }
    }

    public void add(Backend backend) {
        backends.add(backend);
    }

    /**
     * Appends in the collection's iteration order; a null collection throws from ArrayList.addAll.
     */
    public void addAll(Collection<Backend> newBackends) {
        backends.addAll(newBackends);
    }

    /**
     * Removes only the first entry equal to the argument and reports whether one was found.
     */
    public boolean remove(Backend backend) {
        return backends.remove(backend);
    }

    
    
    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        for (Backend backend : backends) {
            backend.onActivityCreate(activity, savedInstanceState);
        }
    }


    @Override
    public void onActivityDestroy(Activity activity) {
        for (Backend backend : backends) {
            backend.onActivityDestroy(activity);
        }
    }


    @Override
    public void onActivityStart(Activity activity) {
        for (Backend backend : backends) {
            backend.onActivityStart(activity);
        }
    }


    @Override
    public void onActivityStop(Activity activity) {
        for (Backend backend : backends) {
            backend.onActivityStop(activity);
        }
    }


    @Override
    public void onActivityResume(Activity activity) {
        for (Backend backend : backends) {
            backend.onActivityResume(activity);
        }
    }


    @Override
    public void onActivityPause(Activity activity) {
        for (Backend backend : backends) {
            backend.onActivityPause(activity);
        }
    }


    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        for (Backend backend : backends) {
            backend.onActivityConfigurationChanged(activity, newConfig);
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Backend backend : backends) {
            backend.onActivitySaveInstanceState(activity, outState);
        }
    }

    
    
    @Override
    public void setAdvertisementsEnabledDelegate(final AdvertisementsEnabledDelegate delegate) {
        for (Backend backend : backends) {
            if (backend instanceof AdvertisementsEnabledDelegateSupport) {
                AdvertisementsEnabledDelegateSupport support = (AdvertisementsEnabledDelegateSupport) backend;
                support.setAdvertisementsEnabledDelegate(delegate);
            }
        }
    }
}
