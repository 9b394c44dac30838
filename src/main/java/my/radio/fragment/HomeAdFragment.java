/*
 * Runs the app's ads from one fragment: a foot banner and an optional preplay banner start loading
 * in onCreateView, and initADs later prepares the interstitial, exit and bead exit ads. The host
 * activity is cast to HomeAdControl, whose wait-splash and wait-interstitial flags decide which
 * loaded interstitials are shown at once and are cleared once shown. The exit ad is only shown on
 * request through showMopubIn; dismissing it destroys every ad and finishes the activity. A
 * cache-lock preference, or a failure reading it, stops all ad loading in both onCreateView and
 * initADs. onCreateView must run first, because initADs uses the control it stores.
 */
package my.radio.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import common.dbgutil.Loj;

import my.ads.MiddleflipSupport;
import my.app.ApplicationSupport;
import my.helper.MoPubExitInterstitialHelper;
import my.iface.HomeAdControl;
import my.util.PreferenceUtil;

import unnamed.R;

public class HomeAdFragment extends Fragment
	implements MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {
	private static final String	TAG	= "HomeAdFragment";
	private static final long AD_CHK_INTERVAL = 1500L;

	// 広告名
	public static final String INTERSTITIAL = "interstitial";
	public static final String SPLASH	 = "splash";
	public static final String EXIT	   = "exit";
	
	private View	view;
	/**
	 * The host activity, set in onCreateView only when the cache is unlocked; it stays null on the
	 * locked path.
	 */
	HomeAdControl	   mHomeAdControl;
	protected MoPubExitInterstitialHelper mExitInterstitialHelper;

	private final Boolean		   enableHomeAdSplash	   = false;
	/**
	 * Set to false whenever showMopubIn is asked for the exit ad, and to true when the exit ad is
	 * clicked or dismissed.
	 */
	private Boolean			 bCanExit		     = false;
	protected MiddleflipSupport	 mMiddleflipSupport;
	private MoPubInterstitial	   mMoPubInterstitial;
	private MoPubInterstitial	   mMoPubSplash;
	private MoPubInterstitial	   mMoPubExit;
	private MoPubView		    moPubView;
	private MoPubView		    moPubViewPreplay;


	/**
	 * Lets StationDialogV4Fragment borrow the preplay banner. It is null when the activity did not
	 * want preplay, when the cache was locked, or after destoryAllAds has run.
	 */
	public MoPubView findMoPubViewPreplay()
	{
		return moPubViewPreplay;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Loj.d(TAG, "onCreateView");

		view = inflater.inflate(R.layout.fragment_home_ad, container, false);


		// キャッシュがロックされている場合は広告ロード処理を継続しないようにするため抜ける。
		Boolean isLocked = false;
		try {
			isLocked = PreferenceUtil.isCacheLocked(getActivity().getApplicationContext());
			if (isLocked) {
				Loj.d(TAG, "Abort Foot Banner and preplay because isLocked");
				return view;
			}
		} catch (Exception e) {
			Loj.d(TAG, "Abort Foot Banner and preplay because " + e.toString());
			return view;
		}

		// Throws ClassCastException if the host activity does not implement HomeAdControl.
		mHomeAdControl = (HomeAdControl) getActivity();

		// Foot banner
		moPubView	 = (MoPubView) view.findViewById(R.id.mopub_banner_view);
		if (moPubView != null) {
			Loj.d(TAG, "start mopub_id_banner " + getString(R.string.mopub_id_banner));
			moPubView.setBannerAdListener(this);
			moPubView.setAutorefreshEnabled(true);
			moPubView.setAdUnitId(getString(R.string.mopub_id_banner));
			moPubView.loadAd();
		} else {
			Loj.d(TAG, "ERROR: moPubView is null");
		}

		// The preplay banner loads only if the activity asks for it; otherwise moPubViewPreplay
		// stays null and dialogs use their own banner.
		if (mHomeAdControl.wantPreplay()) {
			// Preplay Banner
			moPubViewPreplay = (MoPubView) view.findViewById(R.id.mopub_preplay_master_view);
			if (moPubViewPreplay != null) {
				Loj.d(TAG, "start mopub_id_preplay " + getString(R.string.mopub_id_preplay));
				moPubViewPreplay.setBannerAdListener(this);
				moPubViewPreplay.setAutorefreshEnabled(true);
				moPubViewPreplay.setAdUnitId(getString(R.string.mopub_id_preplay));
				moPubViewPreplay.loadAd();
			} else {
				Loj.d(TAG, "ERROR: moPubViewPreplay is null");
			}
		}

		return view;
	}

	/**
	 * 広告準備
	 * 
	 * @param isHomeScreen
	 */
	public void initADs(Boolean isHomeScreen) {
		// Depends on mHomeAdControl, which onCreateView sets only when the cache was unlocked at
		// that time.
		Loj.d(TAG, "initADs isHomeScreen=" + isHomeScreen);

		// キャッシュがロックされている場合は広告ロード処理を継続しないようにするため抜ける。
		Boolean isLocked = false;
		try {
			isLocked = PreferenceUtil.isCacheLocked(getActivity().getApplicationContext());
			if (isLocked) {
				Loj.d(TAG, "Abort initADs because isLocked");
				return;
			}
		} catch (Exception e) {
			Loj.d(TAG, "Abort initADs because " + e.toString());
			return;
		}

		// Splash -------------------------------------
		Boolean waitSplash = mHomeAdControl.readWaitSplashState();
		if (enableHomeAdSplash && waitSplash && isHomeScreen) {
			if (mMoPubSplash == null) {
				Loj.d(TAG, "init mMoPubSplash");
				mMoPubSplash = new MoPubInterstitial(getActivity(), getString(R.string.mopub_id_splash));
				mMoPubSplash.setInterstitialAdListener(this);	// ＊Listenerを忘れないように気を付けて！
				mMoPubSplash.load();
			}
		}

		// Interstitial -------------------------------------
		Boolean waitInterstitial = mHomeAdControl.readWaitInterstitialState();
		// While an interstitial is still awaited, Math.random() picks between two paths. A draw of
		// 0.6 goes to prepareInterstitial and a draw of 0.9 to prepareMiddleFlipAndEval, so about
		// three calls in four take the first.
		if (waitInterstitial) {
			if (Math.random() < 0.75) {
				prepareInterstitial();
			} else {
				prepareMiddleFlipAndEval();
			}
		} else {
			if (waitInterstitial) {
				if (mMoPubInterstitial == null) {
					Loj.d(TAG, "init mMoPubInterstitial");
					mMoPubInterstitial = new MoPubInterstitial(getActivity(), getString(R.string.mopub_id_interstitial));
					mMoPubInterstitial.setInterstitialAdListener(this);	// ＊Listenerを忘れないように気を付けて！
					mMoPubInterstitial.load();
				}
			}
		}

		// Exist -------------------------------------
		// ホーム画面の場合は広告を要求しておく。
		if (isHomeScreen) {
			// Created and loaded once per fragment view and only on the home screen. showMopubIn
			// shows it later, and destoryAllAds nulls it, so a later home-screen call builds a new
			// one.
			if (mMoPubExit == null) {
				Loj.d(TAG, "init mMoPubExit id=" + getString(R.string.mopub_id_exit));
				mMoPubExit = new MoPubInterstitial(getActivity(), getString(R.string.mopub_id_exit));
				mMoPubExit.setInterstitialAdListener(this);	 // ＊Listenerを忘れないように気を付けて！
				Loj.d(TAG, "EXEC mMoPubExit.load");
				mMoPubExit.load();
			}
		}

		/*
		 * --------------------------------------------------------
		 * Bead pre-loads for exist
		 * --------------------------------------------------------
		 */
		if (isHomeScreen) {
			Activity activity = getActivity();
			Resources res	 = activity.getBaseContext().getResources();
			boolean   prefer  = res.getBoolean(R.bool.prefer_bead_middleflip);
			Loj.d(TAG, "init Bead Exit id=" + R.string.bead_exit_id + "prefer_bead_exit=" + prefer);

			// Built once with no MoPub unit id and the bead exit id. useMopub is the inverse of
			// prefer_bead_middleflip, so prefer=true gives useMopub=false. preExit shows this
			// helper.
			if (mExitInterstitialHelper == null) {
				String bead_es_id = this.getString(R.string.bead_exit_id);
				// null: No alternative ad unit id
				mExitInterstitialHelper = new MoPubExitInterstitialHelper(this.getActivity()
					  , null, // String mopubUnitId
					  bead_es_id, // String baseId
					  !prefer, // boolean useMopub
					  true // boolean primaryBead
					);

				Loj.d(TAG, "EXEC prepare");
				mExitInterstitialHelper.prepare();
			}
		}
	}

	/**
	 * Middleflip準備
	 */
	protected void prepareMiddleFlipAndEval() {
		// Replaces mMiddleflipSupport with a new instance on every call, prepares it, and presents
		// it with 1000L as the second argument. The Runnable prepares it again after it is shown,
		// and the application flag is then set to false.
		Loj.d(TAG, "prepareMiddleFlipAndEval");
		mMiddleflipSupport = new MiddleflipSupport(getActivity(), false);
		mMiddleflipSupport.prepare();
		ApplicationSupport app = (ApplicationSupport) getActivity().getApplication();
		app.shouldMiddleflipShow();
		{
			if (mMiddleflipSupport != null) {
				mMiddleflipSupport.present(new Runnable() {
					@Override
					public void run() {
						// 表示後準備
						mMiddleflipSupport.prepare();
					}
				},
				  1000L);
				// 一度表示させたらfalseにする
				app.setShouldMiddleflipShow(false);
			}
		}
	}


	/**
	 * Interstitial広告準備
	 */
	protected void prepareInterstitial() {
		Loj.d(TAG, "prepareInterstitial");
		long start = System.currentTimeMillis();

		Activity activity = getActivity();
		Resources res = activity.getBaseContext().getResources();

		String mopubUnitId = getString(R.string.mopub_id_interstitial);

		String baseId = getString(R.string.bead_interstitial_id);
		boolean prefer  = res.getBoolean(R.bool.prefer_bead_middleflip);

		Loj.d(TAG, "mopubUnitId=" + mopubUnitId);
		Loj.d(TAG, "beadId=" + baseId);
		Loj.d(TAG, "prefer_bead_middleflip=" + prefer);

		long end  = System.currentTimeMillis();
		long diff = (end - start);
		Loj.d(TAG, "elapsed=" + diff);
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		// Any banner that is not the current foot banner is logged as "Preplay", including
		// callbacks that arrive after moPubView was nulled.
		String who = (banner == moPubView) ? "Banner" : "Preplay";
		Loj.d(TAG, "onBannerLoaded + who=" + who);
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		String who = (banner == moPubView) ? "Banner" : "Preplay";
		Loj.d(TAG, "onBannerFailed " + errorCode.toString() + " who=" + who);
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		String who = (banner == moPubView) ? "Banner" : "Preplay";
		Loj.d(TAG, "onBannerClicked + who=" + who);
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
		String who = (banner == moPubView) ? "Banner" : "Preplay";
		Loj.d(TAG, "onBannerExpanded + who=" + who);
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		String who = (banner == moPubView) ? "Banner" : "Preplay";
		Loj.d(TAG, "onBannerCollapsed + who=" + who);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Loj.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Loj.d(TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Loj.d(TAG, "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Loj.d(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Loj.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Loj.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Loj.d(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		// Ads are destroyed before super.onDestroyView, while the fragment still holds them.
		Loj.d(TAG, "onDestroyView");
		destoryAllAds();
		super.onDestroyView();
	}

	public void destoryAllAds() {
		// Each ad is destroyed and its field nulled, so a second call does nothing more (for
		// example, after exit dismissal and again from onDestroyView). The MiddleflipSupport is
		// only cancelled and stays referenced.
		Loj.d(TAG, "destoryAllAds");
		if (moPubView != null) {
			moPubView.destroy();
			moPubView = null;
		}
		if (moPubViewPreplay != null) {
			moPubViewPreplay.destroy();
			moPubViewPreplay = null;
		}
		if (mMoPubSplash != null) {
			mMoPubSplash.destroy();
			mMoPubSplash = null;
		}
		if (mMoPubInterstitial != null) {
			mMoPubInterstitial.destroy();
			mMoPubInterstitial = null;
		}
		if (mMoPubExit != null) {
			mMoPubExit.destroy();
			mMoPubExit = null;
		}
		if (mExitInterstitialHelper != null) {
			mExitInterstitialHelper.onDestroy();
			mExitInterstitialHelper = null;
		}

		if (mMiddleflipSupport != null) {
			mMiddleflipSupport.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Loj.d(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Loj.d(TAG, "onDetach");
	}

	private String findAdName(MoPubInterstitial ad)
	{
		// Matches by identity and returns "" when no field matches, as for an ad whose field was
		// already nulled.
		String adName = "";
		if (ad == mMoPubSplash) {
			adName = SPLASH;
		} else if (ad == mMoPubInterstitial) {
			adName = INTERSTITIAL;
		} else if (ad == mMoPubExit) {
			adName = EXIT;
		}

		return adName;
	}

	/*
	 * MoPub Interstitial view Callbacks
	 */
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		String who = findAdName(interstitial);
		Loj.d(TAG, "onInterstitialClicked " + who);
		// Clicking the exit ad counts as permission to exit.
		if (interstitial == mMoPubExit) {
			// 広告クリック時は終了可能にする。
			bCanExit = true;
		} else if (interstitial == mMoPubInterstitial) {
		}
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		String who = findAdName(interstitial);
		Loj.d(TAG, "onInterstitialDismissed " + who);
		// Dismissing the exit ad always ends the app here: every ad is destroyed and the host
		// activity is finished.
		if (interstitial == mMoPubSplash) {
		} else if (interstitial == mMoPubExit) {
			bCanExit = true;
			if (bCanExit) {
				Loj.d(TAG, "Exit");
				destoryAllAds();
				getActivity().finish();
			} else {
				Loj.d(TAG, "Load");
			}
		} else if (interstitial == mMoPubInterstitial) {
			Loj.d(TAG, "Load");
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		String who = findAdName(interstitial);
		Loj.d(TAG, "onInterstitialFailed " + who + " " + errorCode.toString());
		// A failed load is only logged; no reload is scheduled.
		Loj.d(TAG, "Load");
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		String who = findAdName(interstitial);
		Loj.d(TAG, "onInterstitialLoaded " + who);
		// Splash and interstitial ads are shown as soon as they load, but only while HomeAdControl
		// still reports them as awaited. The exit ad is held until showMopubIn is called.
		if (interstitial == mMoPubSplash) {
			if (mHomeAdControl.readWaitSplashState()) {
				Loj.d(TAG, "show Splash");
				interstitial.show();
			}
		} else if (interstitial == mMoPubInterstitial) {
			if (mHomeAdControl.readWaitInterstitialState())
			{
				Loj.d(TAG, "show Interstitial");
				interstitial.show();
			}
		} else if (interstitial == mMoPubExit) {
			// show()は終了メニューを選択した時に行う。
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		String who = findAdName(interstitial);
		Loj.d(TAG, "onInterstitialShown " + who);
		// Clearing the wait flags here stops a later load from showing the same kind again. The
		// splash is also destroyed after its one showing.
		if (interstitial == mMoPubSplash) {
			mHomeAdControl.writeWaitSplashState(false);
			if (mMoPubSplash != null) {
				mMoPubSplash.destroy();
				mMoPubSplash = null;
			}
		} else if (interstitial == mMoPubInterstitial) {
			mHomeAdControl.writeWaitInterstitialState(false);
		} else if (interstitial == mMoPubExit) {
		}
	}


	/*
	 * 名前で指定したMoPub広告を表示する
	 * 
	 * @param name
	 */
	public Boolean showMopubIn(String name) {
		Loj.d(TAG, "showMopubIn name=" + name);
		Boolean isShown = false;
		// Only EXIT is handled; any other name returns false. An exit ad that is not ready yet is
		// reloaded and false is returned, so the caller can ask again later.
		if (name.equals(EXIT)) {
			bCanExit = false;
			if (mMoPubExit != null) {
				if (mMoPubExit.isReady()) {
					Loj.d(TAG, "show EXIT");
					isShown = mMoPubExit.show();
				} else {
					Loj.d(TAG, "load EXIT");
					isShown = false;
					mMoPubExit.load();
					return isShown;
				}
			}
		}

		return isShown;
	}


	/*
	 * Preexit question
	 */
	public Boolean preExit() {
		Boolean isShown = false;
		// Returns true whenever the helper exists, whatever its show call does; it is null until
		// initADs runs on the home screen.
		if (mExitInterstitialHelper != null) {
			mExitInterstitialHelper.show();
			isShown = true;
		}
		return isShown;
	}

}
