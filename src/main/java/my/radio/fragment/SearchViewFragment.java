/*
 * Puts a support SearchView in the options menu and passes submitted queries to the host
 * RadioKeywActivity. onCreateOptionsMenu runs because the base class enables the options menu. It
 * inflates the menu, connects the view to the activity's searchable configuration, lets the
 * activity configure it, and then installs this fragment's listeners. When the query field gains
 * focus while the activity is not searching and no search happened in the last 2000 ms, the
 * activity is asked to show keyword history. Text changes are ignored.
 */
package my.radio.fragment;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import common.dbgutil.Loj;

import net.ralronia.ffmpg.radio.activity.RadioKeywActivity;

import unnamed.AppResources;

@TargetApi(8)
public class SearchViewFragment extends SearchBaseFragment
    implements SearchView.OnQueryTextListener {

    static final String TAG = "SearchViewFragment";
    private SearchView mSearchView;

    private MenuItem menu_search;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Loj.d(TAG,"onCreateOptionsMenu");
        inflater.inflate(AppResources.MenuRes.menu_fragment_searchview, menu);
        // menu_search and mSearchView exist only after this runs; setupSearchView relies on
        // mSearchView being set here.
        menu_search = menu.findItem(AppResources.ViewIds.searchView);

        mSearchView = (SearchView)
                menu_search.getActionView();

        SearchManager searchManager = (SearchManager)
                getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Looks up the searchable metadata declared for the host activity's component.
        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());

        mSearchView.setSearchableInfo(info);
        RadioKeywActivity keywActivity = ((RadioKeywActivity)getActivity());
        keywActivity.setupSearchMenu(menu, menu_search, mSearchView);
        mSearchView.setFocusable(true);
        mSearchView.requestFocusFromTouch();
        // Runs after setupSearchMenu, so this fragment's query listener replaces any listener the
        // activity set.
        setupSearchView(menu_search);
        keywActivity.configureSearchItem(menu_search);
    }


    private void setupSearchView(MenuItem searchItem) {
        Loj.d(TAG,"setupSearchView");
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnQueryTextFocusChangeListener(new SearchView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Loj.d(TAG, "QueryTextFocusChange " + hasFocus);

                // getActivity is null once the fragment is detached. Example: a last search 1500
                // ms ago gives a diffTime of 1500, which is not above 2000, so history stays
                // hidden; at 2500 ms it opens.
                if (hasFocus && getActivity() != null) {
                    Boolean isSearching = ((RadioKeywActivity)getActivity()).searching;
                    Long previousTime =  ((RadioKeywActivity)getActivity()).lastSearchTime;
                    Long currentTime = System.currentTimeMillis();
                    Long diffTime = currentTime - previousTime;

                    Loj.d(TAG,"isSearching=" + isSearching+ " diffTime="+diffTime);
                    if (isSearching) {
                        Loj.d(TAG,"not openKeywHistoryFragment because isSearching=true");
                    } else {
                        if (diffTime > 2000) {
                            ((RadioKeywActivity)getActivity()).showKeywordHistory();
                            Loj.d(TAG, "openKeywHistoryFragment");
                        } else {
                            Loj.d(TAG, "do nothing");
                        }
                    }
                }
            }
        });


        // Separate from the query-text focus listener above; this one only logs.
        mSearchView.setOnFocusChangeListener(new SearchViewFocusChangeAdapter());
    }

    class SearchViewFocusChangeAdapter implements SearchView.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Loj.d(TAG, "SearchViewFocusChangeAdapter onFocusChange " + hasFocus);

        }
    }

    public SearchViewFragment() {

    }

    public static SearchViewFragment newInstance() {
        return new SearchViewFragment();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed.
        Loj.d(TAG, "onQueryTextChange " + newText);

        // We are going to ignore changes
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Loj.d(TAG,"onQueryTextSubmit "+query);

        RadioKeywActivity activity = (RadioKeywActivity) getActivity();

        activity.submitQuery(query);

        // Returning false lets the SearchView also carry out its default submit action after
        // submitQuery.
        return false;
    }


}
