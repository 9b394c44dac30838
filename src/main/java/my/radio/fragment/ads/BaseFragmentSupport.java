/*
 * Holds the lifecycle and tracking hooks for BaseFragment. sendTrackingLog needs the fragment
 * attached and an ApplicationSupport application.
 */
package my.radio.fragment.ads;

import android.support.v4.app.Fragment;

import my.app.ApplicationSupport;

public class BaseFragmentSupport {

    private static final String TAG = BaseFragmentSupport.class.getSimpleName();

    public void onStart(Fragment fragment) {
    }

    public void onStop(Fragment fragment) {
     }

    public void sendTrackingLog(Fragment fragment, String label) {

        ApplicationSupport appSupport = (ApplicationSupport) fragment.getActivity().getApplication();
    }
}
