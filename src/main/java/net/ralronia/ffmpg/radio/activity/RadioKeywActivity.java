package net.ralronia.ffmpg.radio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.dbgutil.Loj;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import my.base.activity.ADCompatActivity;
import my.radio.fragment.RadioKeywHistoryFragment;
import my.radio.fragment.RadioKeywResultFragment;
import my.radio.fragment.SearchViewFragment;
import my.radio.receiver.Search2Receiver;
import my.radio.service.SearchService2;
import my.radio.shoutcast.SearchHelper;
import my.util.PreferenceUtil;

import unnamed.R;

/**
 * Keyword search: a search box in the action bar (SearchViewFragment), the past keywords
 * (RadioKeywHistoryFragment) and the stations found (RadioKeywResultFragment). A keyword is kept in
 * the history and sent to SearchService2, which stores the stations found in "sta_keyword"; the
 * result list then shows that table.
 */
public class RadioKeywActivity extends AppCompatActivity {
	private static final String TAG = "RadioKeywActivity";
	private static final String TAG_SEARCH = "keyw_search";
	private static final String TAG_HISTORY = "keyw_history";
	private static final String TAG_RESULT = "keyw_result";

	/**
	 * True from a query's start until its answer arrives; the search box does not open the
	 * history meanwhile.
	 */
	public boolean searching = false;
	/**
	 * When the last query was started or answered (ms); the search box does not open the history
	 * within 2 s of it.
	 */
	public long lastSearchTime = 0L;

	private Search2Receiver mReceiver;
	private RadioKeywHistoryFragment mHistoryFragment;
	private RadioKeywResultFragment mResultFragment;
	private SearchView mSearchView;
	private MenuItem mSearchItem;
	private MoPubView mPreplayView;
	private boolean mPreplayLocked = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The search box lives in the action bar, so the window must have one.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		Loj.d(TAG, "onCreate source=" + (getIntent() != null ? getIntent().getStringExtra("source") : null));
		// The result rows load logos; the home screen sets the loader up, but this screen can be
		// the first one of a restarted process.
		if (!ImageLoader.getInstance().isInited()) {
			ADCompatActivity.initImageLoader(getApplicationContext());
		}
		setContentView(R.layout.activity_radio_keyw);
		setTitle(R.string.keyw_title);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			mHistoryFragment = new RadioKeywHistoryFragment();
			mResultFragment = new RadioKeywResultFragment();
			fm.beginTransaction()
					.add(R.id.keyw_search_container, SearchViewFragment.newInstance(), TAG_SEARCH)
					.add(R.id.keyw_history_container, mHistoryFragment, TAG_HISTORY)
					.add(R.id.keyw_result_container, mResultFragment, TAG_RESULT)
					.commit();
		} else {
			mHistoryFragment = (RadioKeywHistoryFragment) fm.findFragmentByTag(TAG_HISTORY);
			mResultFragment = (RadioKeywResultFragment) fm.findFragmentByTag(TAG_RESULT);
		}

		final Handler main = new Handler(Looper.getMainLooper());
		mReceiver = new Search2Receiver(main);
		mReceiver.setReceiver(new Search2Receiver.Receiver() {
			@Override
			public void onReceiveResult(int resultCode, final Bundle resultData) {
				// Posted to the main looper, as HomePageActivity does: the answer may be delivered
				// on the service's worker thread.
				main.post(new Runnable() {
					public void run() {
						onSearchResult(resultData);
					}
				});
			}
		});

		setupPreplay();
	}

	/**
	 * Loads the preplay banner that the station dialog borrows; not when the cache is locked (no
	 * ads then, and the dialog hides its own banner).
	 */
	private void setupPreplay() {
		mPreplayView = (MoPubView) findViewById(R.id.keyw_preplay_view);
		try {
			mPreplayLocked = PreferenceUtil.isCacheLocked(getApplicationContext());
		} catch (Exception e) {
			Loj.d(TAG, "preplay skipped: " + e);
			mPreplayLocked = true;
		}
		if (mPreplayView != null && !mPreplayLocked) {
			mPreplayView.setAutorefreshEnabled(true);
			mPreplayView.setAdUnitId(getString(R.string.mopub_id_preplay));
			mPreplayView.loadAd();
		}
	}

	/**
	 * The preplay banner for StationDialogV4Fragment, or null to let the dialog use its own.
	 */
	public MoPubView findPreplayAd() {
		return mPreplayLocked ? null : mPreplayView;
	}

	/**
	 * Called by SearchViewFragment once the search item and its SearchView exist.
	 */
	public void setupSearchMenu(Menu menu, MenuItem searchItem, SearchView searchView) {
		Loj.d(TAG, "setupSearchMenu");
		mSearchItem = searchItem;
		mSearchView = searchView;
	}

	/**
	 * Opens the search box at once, since typing a keyword is what this screen is for.
	 */
	public void configureSearchItem(MenuItem searchItem) {
		mSearchItem = searchItem;
		if (!searchItem.expandActionView() && mSearchView != null) {
			// An item that always shows its view cannot expand: open the box itself.
			mSearchView.setIconified(false);
		}
	}

	/**
	 * A keyword typed in the search box.
	 */
	public void submitQuery(String query) {
		Loj.d(TAG, "submitQuery " + query);
		search(query, false);
	}

	/**
	 * Searches the stations for keyw. A keyword typed anew (fromHistory false) is added to the
	 * history; one picked from the history is already there.
	 */
	public void search(String keyw, boolean fromHistory) {
		Loj.d(TAG, "search " + keyw + " fromHistory=" + fromHistory);
		if (keyw == null || keyw.trim().length() == 0) {
			return;
		}
		keyw = keyw.trim();
		if (!fromHistory && mHistoryFragment != null) {
			mHistoryFragment.insertKeyword(keyw);
		}
		if (mSearchView != null) {
			mSearchView.clearFocus();
		}

		String encoded;
		try {
			encoded = URLEncoder.encode(keyw, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Loj.e(TAG, "URLEncoder.encode " + e.getMessage());
			return;
		}

		searching = true;
		lastSearchTime = System.currentTimeMillis();
		showLoading();

		Intent intent = new Intent(this, SearchService2.class);
		intent.putExtra("background", false);
		intent.putExtra("table", "sta_keyword");
		intent.putExtra("key_a", "");
		intent.putExtra("key_b", keyw);
		intent.putExtra("key_c", "");
		intent.putExtra("req_type", SearchHelper.REQUEST_SHOUTCAST_KEYW_STATIONS);
		intent.putExtra("service_url", SearchHelper.RADIO_KW_SEARCH_URL + encoded);
		intent.putExtra("receiver", mReceiver);
		startService(intent);
	}

	private void onSearchResult(Bundle resultData) {
		String error = resultData != null ? resultData.getString("error_no") : null;
		Loj.d(TAG, "onSearchResult error_no=" + error);
		searching = false;
		lastSearchTime = System.currentTimeMillis();
		hideLoading();
		if (isFinishing()) {
			return;
		}
		if (!"0".equals(error)) {
			// Nothing new was stored: the screen stays as it is.
			Toast.makeText(this, R.string.keyw_search_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		showResults();
	}

	private void showResults() {
		findViewById(R.id.keyw_history_container).setVisibility(View.GONE);
		findViewById(R.id.keyw_result_container).setVisibility(View.VISIBLE);
		if (mResultFragment != null && mResultFragment.getView() != null) {
			mResultFragment.loadData();
		}
	}

	/**
	 * Shows the past keywords in place of the results.
	 */
	public void showKeywordHistory() {
		Loj.d(TAG, "showKeywordHistory");
		findViewById(R.id.keyw_result_container).setVisibility(View.GONE);
		findViewById(R.id.keyw_history_container).setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		findViewById(R.id.keyw_loading).setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		findViewById(R.id.keyw_loading).setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			mReceiver.setReceiver(null);
		}
		if (mPreplayView != null) {
			mPreplayView.destroy();
		}
		super.onDestroy();
	}
}
