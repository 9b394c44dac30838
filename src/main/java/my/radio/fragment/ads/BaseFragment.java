/*
 * Base fragment that hands onStart and onStop to its own BaseFragmentSupport after the superclass
 * call and sends tracking labels through it. getTrackerScreenName returns null unless a subclass
 * overrides it.
 */
package my.radio.fragment.ads;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    private BaseFragmentSupport mBaseFragmentSupport = new BaseFragmentSupport();

    @Override
    public void onStart() {
        super.onStart();
        mBaseFragmentSupport.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mBaseFragmentSupport.onStop(this);
    }

    public String getTrackerScreenName() {
        return null;
    }

    protected void sendTrackingLog(String label) {
        mBaseFragmentSupport.sendTrackingLog(this, label);
    }

}
