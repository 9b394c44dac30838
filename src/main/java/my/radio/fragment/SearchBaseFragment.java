/*
 * Wraps subclass content in a shared search layout. onCreateView inflates the frame, finds its
 * content container and passes it to onCreateContentView, which hides the container unless a
 * subclass overrides it. onCreate turns on options-menu callbacks so that subclasses receive
 * onCreateOptionsMenu.
 */
package my.radio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.AppResources;

public abstract class SearchBaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(AppResources.LayoutRes.fragment_search_base, container, false);

        // The container lies inside v, so subclasses inflate into it and return nothing; v is the
        // view the fragment shows.
        onCreateContentView(inflater, (ViewGroup) v.findViewById(AppResources.ViewIds.container_demo_content), savedInstanceState);
        return v;
    }

    /**
     * Subclasses should implement this instead of {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * <p/>
     * The default implementation hides the content.
     */
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.setVisibility(View.GONE);
    }


}
