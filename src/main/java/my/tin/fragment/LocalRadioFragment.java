/*
 * Lists local radio stations from the database and, when none are stored yet, scrapes them from a
 * web page so they can be stored. loadData does one of two things: it loads that page in an
 * offscreen WebView, whose JavaScript bridge hands the first div's markup to LocalRadioService, or
 * it builds the list from the stored stations. Tapping a row opens an AlertDialog that embeds a
 * MoPub pre-play ad and offers play, cancel and add-to-favorites. The ad view exists from onStart,
 * which creates and loads it, until onStop, which destroys it. Every dialog borrows that same
 * view.
 */
package my.tin.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import my.radio.adapter.ItemListStationAdapter;
import my.radio.database.DBManager;
import my.radio.shoutcast.Util;
import my.radio.struct.StationItemDetails;
import my.tin.activity.HomePageActivity;
import my.tin.model.LocalStation;
import my.tin.service.LocalRadioService;
import my.ui.ToastBuilder;

import unnamed.AppResources;
import unnamed.PlaybackLauncher;

public class LocalRadioFragment extends BaseRadioFragment {

	/**
	 * Created in onStart and set to null in onStop, so the row-click dialog needs the fragment to
	 * be in the started state.
	 */
	public MoPubView moPubViewPreplay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// Registers this instance on the host activity and fills the list from stations before any
		// loadData call.
		mActivity.mLocalRadioFragment = this;

		ArrayList<StationItemDetails> items = Util.makeStationItemDetails(stations);
		ItemListStationAdapter adapter = new ItemListStationAdapter(getActivity(), items);
		mListView.setAdapter(adapter);
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();

		// setup Ads
		moPubViewPreplay = new MoPubView(getActivity());
		// A new ad view is built on each start, matching the destroy in onStop.
		moPubViewPreplay.setAdUnitId(getResources().getString(AppResources.StringIds.mopub_id_preplay));
		moPubViewPreplay.setKeywords("");
		moPubViewPreplay.loadAd();
		moPubViewPreplay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		if (moPubViewPreplay != null) {
			// Destroying the ad view and setting it to null pairs with its creation in onStart, so
			// a restart builds a new view.
			moPubViewPreplay.destroy();
			moPubViewPreplay = null;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void loadData() {
		
		List<LocalStation> items = DBManager.readLocalStations(getActivity());
		// An empty table triggers the web fetch. That branch adds no rows itself and only passes
		// the fetched markup on to LocalRadioService.
		if (items.size() == 0) {
			
	        WebView webview = new WebView(getActivity());
	        WebSettings webSettings = webview.getSettings();
	        // JavaScript must be enabled for the injected javascript: URL in onPageFinished to
	        // run.
	        webSettings.setJavaScriptEnabled(true);
	        webview.setWebChromeClient(new WebChromeClient() {
	            @Override
	            public void onProgressChanged(WebView view, int progress) {
	                // Activity progress runs from 0 to 10000, so the WebView's 0-100 scale is
	                // multiplied by 100; for example 50% becomes 5000.
	                getActivity().setProgress(progress * 100);
	            }
	        });
	        webview.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageFinished(WebView view, String url) {

					// Only the configured local radio page triggers extraction. Any other finished
					// page gets the default handling.
					if (url.equals(getString(AppResources.StringIds.parameter_local_radio_url))) {
						// Injects a script that passes the inner HTML of the page's first div to
						// the bridge registered as HTMLOUT. It arrives in LoadListener.getBodyXml.
						view.loadUrl("javascript:window.HTMLOUT.getBodyXml(document.getElementsByTagName('div')[0].innerHTML);");
					} else {
						super.onPageFinished(view, url);
					}
	            }
	        });

			// Registered before loadUrl so the HTMLOUT name already exists when the injected
			// script calls it.
			webview.addJavascriptInterface(new LoadListener(), "HTMLOUT");
	        webview.loadUrl(getString(AppResources.StringIds.parameter_local_radio_url));
	        
		} else {
			// Stored stations are turned into list rows by makeLocalStationItemDetails.
			ArrayList<StationItemDetails> stationDetails = makeLocalStationItemDetails(items);
			ItemListStationAdapter adapter = new ItemListStationAdapter(getActivity(), stationDetails);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					StationItemDetails stationItem = (StationItemDetails) mListView.getItemAtPosition(position);
					// Declared final so the dialog button listeners can still use the id after
					// this click handler returns.
					final String radio_id = stationItem.getId();

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(AppResources.StringIds.app_name);

					RelativeLayout layout = new RelativeLayout(mActivity);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					layout.setLayoutParams(param);
					layout.setGravity(Gravity.CENTER);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					layout.setLayoutParams(params);

					// A view can have only one parent, and the shared ad view may still sit in an
					// earlier dialog's layout. It is therefore detached before being added here.
					if (moPubViewPreplay.getParent() != null) {
						((ViewGroup) moPubViewPreplay.getParent()).removeView(moPubViewPreplay);
					}

					layout.addView(moPubViewPreplay);

					builder.setView(layout);

					builder.setPositiveButton(AppResources.StringIds.station_popup_play, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							playLocalRadioBySID(radio_id);
							dialog.dismiss();
						}
					});

					builder.setNegativeButton(AppResources.StringIds.cancel_label, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					
					builder.setNeutralButton(AppResources.StringIds.favorite_label, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							LocalStation stat = getLocalRadioBySID(radio_id);
							// Writes the station into the sta_favorite table that BookmarkFragment
							// reads, so the station appears there when that fragment next resumes.
							DBManager.writeLocalStation(getActivity(), "sta_favorite", "shoutcast", "", stat);
							new ToastBuilder(getActivity()).makeSuccessToast(getString(AppResources.StringIds.added_to_faverate), Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
		}
	}
	
	long[] list;
	/**
	 * Calls PlaybackLauncher.launch on a background thread with the list field, starting at index
	 * 0. If that throws, the exception is kept in exception and the task returns null instead of
	 * an empty string.
	 */
	class PlayLocalRadioTask extends AsyncTask<String, Void, String> {
        private Exception exception;
        @Override
        protected String doInBackground(String... params) {
            try {
                
            	PlaybackLauncher.launch(getActivity(), list, 0);
            	
                return "";
            } catch (Exception e) {
                exception = e;
                return null;
            }
        }
    }

	/**
	 * Passes the scraped markup to LocalRadioService in the radioxml extra, together with the
	 * activity's receiverForSearch2. The cast requires the host to be HomePageActivity.
	 */
	public void startLocalRadioService(String radioxml) {
		Intent intent = new Intent(getActivity(), LocalRadioService.class);
		intent.putExtra("radioxml", radioxml);
		intent.putExtra("receiver", ((HomePageActivity) getActivity()).receiverForSearch2);
		getActivity().startService(intent);	
	}

	/**
	 * Bridge object exposed to page script. WebView calls JavaScript-interface methods off the UI
	 * thread, so getBodyXml reposts its work to the UI thread before starting the service.
	 */
	class LoadListener {
        @JavascriptInterface
        public void getBodyXml(final String src) {
            getActivity().runOnUiThread(new Runnable(){
            	
                @Override
                public void run() {
					Log.d(TAG, "getBodyXml");
					Log.d(TAG, src);
                	startLocalRadioService(src);
                }
            });
        }
    }
	
	/**
	 * Maps each LocalStation to a row, keeping the order: primary key to id, text to name, subtext
	 * to ct and image to logo. A null list gives an empty result, and three stations give three
	 * rows.
	 */
	public static ArrayList<StationItemDetails> makeLocalStationItemDetails(List<LocalStation> items) {

		ArrayList<StationItemDetails> stationDetails = new ArrayList<StationItemDetails>();
		if (items != null) {
			int n = items.size();
			for (int i = 0; i < n; i++) {
				LocalStation item = items.get(i);
				StationItemDetails details = new StationItemDetails();
				details.setId(item.getPkValue());
				details.setName(item.getValue("text"));
				details.setCt(item.getValue("subtext"));
				details.setLogo(item.getValue("image"));
				stationDetails.add(details);
			}
		}
		return stationDetails;
	}

}
