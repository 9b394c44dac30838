/*
 * Composite fragment ad backend that routes attach, detach, resume and pause calls only to the
 * child backends registered for the container view's id. Each child is stored with the container
 * id it serves, keyed by the child itself. The four ad calls share one dispatch helper that
 * filters by id and then applies a small callback. A call for a container with no matching child
 * does nothing.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.view.ViewGroup;

import com.velvanor.android.easyadkit.AdManager.AdvertisementsEnabledDelegate;
import com.velvanor.android.easyadkit.AdManager.AdvertisementsEnabledDelegateSupport;
import com.velvanor.android.easyadkit.AdManager.FragmentBackend;

import java.util.HashMap;
import java.util.Map;

public class AggregateAdManagerFragmentBackend implements
    AdvertisementsEnabledDelegateSupport, FragmentBackend {

    /**
     * Stands in for the id of a null container, so backends registered with 0 receive calls made
     * with a null container.
     */
    private static final int VIEW_ID_NULL = 0;
    
    static class Spec {
        private FragmentBackend backend;
        private int containerViewId;
        
        
        private Spec(FragmentBackend backend, int viewId) {
            this.backend = backend;
            this.containerViewId = viewId;
        }
    }
    

    /**
     * Keyed by the backend, so adding the same backend again replaces its container id instead of
     * creating a second entry. HashMap iteration means children are called in no defined order.
     */
    private Map<FragmentBackend, Spec> backends = new HashMap<FragmentBackend, Spec>();
    
    
    
    public void add(FragmentBackend backend, int containerViewId) {
        backends.put(backend, new Spec(backend, containerViewId));
    }
    
    public boolean remove(FragmentBackend backend) {
        // True only if the backend was registered.
        return backends.remove(backend) != null;
    }

    
    
    @Override
    public void setAdvertisementsEnabledDelegate(final AdvertisementsEnabledDelegate delegate) {
        for (FragmentBackend backend : backends.keySet()) {
            if (backend instanceof AdvertisementsEnabledDelegateSupport) {
                AdvertisementsEnabledDelegateSupport support = (AdvertisementsEnabledDelegateSupport) backend;
                support.setAdvertisementsEnabledDelegate(delegate);
            }
        }
    }
    

    
    /**
     * Single-method callback so that every ad call can share the dispatch loop; its Void result is
     * ignored.
     */
    interface Function<F, T> {
        T apply(F input);
    }
    
    private void applyFunctionToAllBackends(ViewGroup containerView, Function<FragmentBackend, Void> func) {
        // Ids are compared exactly. A container whose id is R.id.ad_frame reaches children
        // registered with that id, and a null container reaches those registered with 0. A
        // container with no id reports View.NO_ID (-1), so it matches only children registered
        // with -1.
        final int viewId = containerView == null ? VIEW_ID_NULL : containerView.getId();
        
        for (Spec spec : backends.values()) {
            if (spec.containerViewId == viewId) {
                func.apply(spec.backend);
            }
        }
    }
    
    
    
    @Override
    public void attachAd(final Activity activity, final ViewGroup containerView) {
        applyFunctionToAllBackends(containerView,
            new Function<FragmentBackend, Void>() {
                @Override
                public Void apply(FragmentBackend backend) {
                    backend.attachAd(activity, containerView);
                    return null;
                }
            });
    }



    @Override
    public void detachAd(final Activity activity, final ViewGroup containerView) {
        applyFunctionToAllBackends(containerView,
            new Function<FragmentBackend, Void>() {
                @Override
                public Void apply(FragmentBackend backend) {
                    backend.detachAd(activity, containerView);
                    return null;
                }
            });
    }



    @Override
    public void resumeAd(final Activity activity, final ViewGroup containerView) {
        applyFunctionToAllBackends(containerView,
            new Function<FragmentBackend, Void>() {
                @Override
                public Void apply(FragmentBackend backend) {
                    backend.resumeAd(activity, containerView);
                    return null;
                }
            });
    }



    @Override
    public void pauseAd(final Activity activity, final ViewGroup containerView) {
        applyFunctionToAllBackends(containerView,
            new Function<FragmentBackend, Void>() {
                @Override
                public Void apply(FragmentBackend backend) {
                    backend.pauseAd(activity, containerView);
                    return null;
                }
            });
    }
}
