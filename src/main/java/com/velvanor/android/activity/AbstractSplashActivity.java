/*
 * Shows a splash screen that displays an image, sends an access log, fetches an advertising
 * identifier and may load and show one interstitial (backflip) ad before it hands off to the main
 * activity. onCreate builds the root view and runs main, which schedules timers on one Handler and
 * starts the identifier lookup. That lookup's callback prepares either an AltInterstitial or an
 * InterstitialAd. Two pairs of flags gate events that can arrive in any order: the ad is shown
 * once the presentation delay has passed and an ad is ready. The main activity starts once the
 * minimum delay has passed (or the ad has ended) and the task set is empty.
 */
package com.velvanor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAdBaseListener;
import com.velvanor.android.interstitialad.InterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.android.sgads.AdvertisingIdentifierManager;
import com.velvanor.android.sgads.IdentifierManager;
import com.velvanor.android.sgads.IdentifierReceiver;
import com.velvanor.helper.accesslog.AccessLogServer;
import com.velvanor.helper.accesslog.AccessLogServerImpl;
import com.velvanor.helper.backflip.BackflipAdServerFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * SplashActivity を表す Activity の親クラスです。
 */
public class AbstractSplashActivity extends Activity {

	/**
	 * Name of the only task this class registers; while it is in tasks, the move to the main
	 * activity is held back.
	 */
	public static final String TASK_BACKFLIP = "task.backflip";

	/**
	 * その時点で走っているタスクを管理する
	 */
	private Set<String> tasks = new HashSet<String>();

	protected static String TAG = "SplashActivity";

	/**
	 * Static, so one listener set through setInterstitialAdEventListener is shared by every splash
	 * instance; it may be null, and getAdEventListener then falls back to AdEventNullListener.
	 */
	private static SplashActivityInterstitialAdEventListener adEventListener;
	private static final SplashActivityInterstitialAdEventListener AdEventNullListener = new SplashActivityInterstitialAdEventListener() {
		@Override
		public void onPresentScreen() { }
	};

	/**
	 * [設定]アクティビティ用の設定値を保持する構造体
	 */
	public static class Configuration {
		/**
		 * Class name that intentToStartMainActivity puts into the Intent; null in a fresh
		 * instance.
		 */
		public String mainActivityClassName;
		/**
		 * Resource id 0 means unset, and getSplashImageDrawable turns 0 into no splash image.
		 */
		public int splashImageDrawableId;
		public int interstitialCloseButtonImageDrawableId;

		/**
		 * mediator の有効フラグ
		 */
		public boolean mediatorEnabled = true;

		/**
		 * Every flag defaults to true, so a default configuration turns every feature on.
		 */
		public boolean backflipAdEnabled = true;
		public boolean middleflipAdEnabled = true;
		public boolean accessLogEnabled = true;
		public boolean superpushEnabled = true;
		@Deprecated
		public boolean shortcutAdEnabled = true;   // ショートカット広告は廃止

		/**
		 * Copied into the packageId of the backflip and middleflip client attributes; null unless
		 * set.
		 */
		public String backflipAdPackageId;
		public String middleflipAdPackageId;
		@Deprecated
		public String shortcutAdPackageId;         // ショートカット広告は廃止

		public Configuration() { }
		/**
		 * src の値をコピーしたインスタンスを生成します。
		 * @param src
		 */
		public Configuration(Configuration src) {
			// Delegates so that both paths copy the same field list; a field added to this class
			// must also be added to setValuesFromConfiguration, or copies will keep its default
			// value.
			this.setValuesFromConfiguration(src);
		}

		/**
		 * Overwrites every field with the values from src, which must not be null; String fields
		 * share the same references.
		 */
		public void setValuesFromConfiguration(Configuration src) {
			this.mainActivityClassName = src.mainActivityClassName;
			this.splashImageDrawableId = src.splashImageDrawableId;
			this.interstitialCloseButtonImageDrawableId = src.interstitialCloseButtonImageDrawableId;
			this.mediatorEnabled = src.mediatorEnabled;

			this.backflipAdEnabled = src.backflipAdEnabled;
			this.middleflipAdEnabled = src.middleflipAdEnabled;
			this.shortcutAdEnabled = src.shortcutAdEnabled;
			this.accessLogEnabled = src.accessLogEnabled;
			this.superpushEnabled = src.superpushEnabled;
			this.backflipAdPackageId = src.backflipAdPackageId;
			this.middleflipAdPackageId = src.middleflipAdPackageId;
			this.shortcutAdPackageId = src.shortcutAdPackageId;
		}
	};

	/**
	 * 設定値
	 *
	 * 初回呼び出し時に生成されます。
	 */
	protected final Configuration getDefaultConfiguration() {
		// Created on the first call and kept for the activity's lifetime, so changes a subclass
		// makes to the returned instance are seen by later calls.
		if (defaultConfiguration == null) {
			defaultConfiguration = new Configuration();
		}
		return defaultConfiguration;
	}
	private Configuration defaultConfiguration;

	/**
	 * 設定値を返します。サブクラスで必要に応じてオーバーライドして下さい。
	 */
	protected Configuration getConfiguration() {
		// Called many times during startup by the feature checks below; SplashActivity overrides
		// it and caches the instance it builds.
		return getDefaultConfiguration();
	}

	/**
	 * Lifecycle: onCreate
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rootView must be assigned before main runs, because showSplashImage and
		// onInterstitialAdDismissScreen set its background.
		this.setContentView(this.rootView = this.createContentView());
		// main runs inside onCreate, so everything it reads, getConfiguration included, must be
		// ready before super.onCreate is called.
		this.main();
	}

	private View rootView;

	/**
	 * このActivityの main 記述です。
	 *
	 * サブクラスごとの処理を実行する場合は、適切にオーバーライドして下さい。
	 */
	protected void main() {
		this.performStandardProcess();
	}

	/**
	 * Delays in milliseconds: the minimum splash time and the earliest moment an ad may appear.
	 */
	protected long getMinumumIntervalBeforeStartMainActivity() { return 2000; }
	protected long getMinumumIntervalBeforePresentingBackflip() { return 1000; }

	/**
	 * 標準の処理
	 *
	 * 基本的に広告・アクセスログまわりの動作を行う。
	 */
	protected final void performStandardProcess() {
		// 広告・アクセスログ
		this.setupInterstitialAdDrawables();

		// スプラッシュイメージを表示
		this.showSplashImage();

		// NOTE: 最低待ち時間の経過後に MainActivity へ移動可能にする
		this.performAfterDelay(this.getMinumumIntervalBeforeStartMainActivity(), new Runnable() {
			public void run() {
				// Opens only the time gate; the main activity still waits for TASK_BACKFLIP to
				// leave the task set.
				AbstractSplashActivity.this.setCanStartMainActivity();
			}
		});

		// 広告の表示自体にも待ち時間をつける
		this.onTaskStart(TASK_BACKFLIP);
		if (this.getConfiguration().backflipAdEnabled) {
			this.performAfterDelay(this.getMinumumIntervalBeforePresentingBackflip(), new Runnable() {
				public void run() {
					AbstractSplashActivity.this.setCanPresentBackflipAdvertisement();
				}
			});
		}

		// アクセスログ
		if (this.getConfiguration().accessLogEnabled) {
			this.takeAccessLog();
		}

		// 広告IDを取得して、Backflip等広告表示の準備。
		// （中でミドルフリップとかの準備もする）
		this.retrieveAdvertisementId();
	}

	/**
	 * [画面処理] スプラッシュ部分を作る
	 */
	protected View createContentView() {
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// FILL_PARENT on both axes asks for the full size of the parent, so the layout's
		// background serves as the splash image.
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0));
		return layout;
	}

	private Handler handler;
	protected Handler getHandler() {
		// Created on first use. In the standard flow that first use is inside onCreate on the main
		// thread, so the no-argument Handler binds to that thread's Looper and every delayed task
		// runs there.
		if (this.handler == null) {
			this.handler = new Handler();
		}
		return this.handler;
	}

	protected void performAfterDelay(long timeout, Runnable task) {
		final Handler handler = this.getHandler();
		// Posted tasks are not removed when the activity finishes, so a timer can still fire
		// afterwards; didStartMainActivity keeps it from starting the main activity a second time.
		handler.postDelayed(task, timeout);
	}

	/**
	 * [画面処理] スプラッシュイメージを表示する
	 */
	protected final void showSplashImage() {
		final Drawable backgroundDrawable = this.getSplashImageDrawable();
		// A null drawable (resource id 0) leaves the layout's background unchanged.
		if (backgroundDrawable != null) {
			this.rootView.setBackgroundDrawable(backgroundDrawable);
		}
	}

	protected int getSplashImageDrawableId() {
		return this.getConfiguration().splashImageDrawableId;
	}

	protected Drawable getSplashImageDrawable() {
		final int drawableId = this.getSplashImageDrawableId();
		// 0 is never a valid resource id, so it marks an unset image.
		if (drawableId == 0) return null;
		return this.getResources().getDrawable(drawableId);
	}


	/**
	 * [広告処理]  広告 ID を取得します。
	 * 取得したIDを元に、Backflip広告、Middleflip広告などを取得する準備処理を行う。
	 */
	protected void retrieveAdvertisementId() {
		// The shared manager answers through IdentifierReceiver; all ad preparation waits for that
		// callback.
		final IdentifierManager manager = AdvertisingIdentifierManager.getSharedManager();
		manager.retrieveIdentifier(this, new IdentifierReceiver() {
			public void onReceiveIdentifier(String identifier) {
				AbstractSplashActivity.this.onReceiveAdvertisementId(identifier);
			}
		});
	}

	/**
	 * 広告IDを取得したときの受け取り処理。
	 * BackflipAd/MiddleflipAdの準備、Backflipの開始を行う。
	 *
	 * @param identifier        取得したID
	 */
	protected void onReceiveAdvertisementId(String identifier) {
		// ミッドフリップ
		if (this.getConfiguration().backflipAdEnabled ||
			this.getConfiguration().middleflipAdEnabled) {
			// Does nothing here; it is a hook for subclasses that runs whenever either kind of ad
			// is enabled.
			this.setupInterstitialAd();

			if (this.getConfiguration().middleflipAdEnabled) {
				// Stores the middleflip client attributes as the static defaults of
				// SGAdInterstitialAdRequest.
				this.setupMiddleflip();
			}
		}

		// バックフリップ
		//     （無効、または準備を開始できなければタスクを終了する）
		if (!(this.getConfiguration().backflipAdEnabled && this.prepareInterstitialAdIfPossible())) {
			// Because of the short circuit, preparation runs only when backflip is enabled. A
			// false result, such as AltInterstitial.prepare refusing, ends the task at once, so
			// only the time gate still holds back the main activity.
			this.onTaskFinish(TASK_BACKFLIP);
		}
	}

	/**
	 * 広告の消去ボタンで使用される画像のリソースIDを返します。
	 * デフォルト実装では、設定値の interstitialCloseButtonImageDrawableId を返します。
	 */
	protected int getInterstitialAdCloseButtonImageDrawableId() { return getConfiguration().interstitialCloseButtonImageDrawableId; }

	/**
	 * Captures the resource id now, but loads the drawable from the application context each time
	 * the provider is asked.
	 */
	protected void setupInterstitialAdDrawables() {
		final int closeButtonImageDrawableId = this.getInterstitialAdCloseButtonImageDrawableId();
		final Context context = this.getApplicationContext();
		InterstitialAd.setDefaultCloseButtonImageDrawableProvider(new InterstitialAd.DrawableProvider() {
			public Drawable getCloseButtonImageDrawable() { return context.getResources().getDrawable(closeButtonImageDrawableId); }
		});
	}


	protected void setupInterstitialAd() {
		// Empty hook, called before any ad is prepared.
		return;
	}
	protected BackflipAdServerFactory.ClientAttributes getInterstitialAdCommonClientAttributes() {
		final BackflipAdServerFactory.ClientAttributes clientAttributes = new BackflipAdServerFactory.ClientAttributes();
		// Reads the identifier cached by the shared manager, not the value passed to
		// onReceiveAdvertisementId.
		clientAttributes.clientId = AdvertisingIdentifierManager.getSharedManager().getRetrievedIdentifier();
		clientAttributes.platform = "android";
		return clientAttributes;
	}



	/**
	 * Time gate for the ad, set once the presentation delay passes. Paired with
	 * wantPresentBackflipAdvertisement, so whichever of the two events comes second triggers
	 * presentation.
	 */
	private boolean canPresentBackflipAdvertisement;
	protected final void setCanPresentBackflipAdvertisement() {
		this.canPresentBackflipAdvertisement = true;
		this.presentBackflipAdvertisementIfNeededAndPossible();
	}

	private void onInterstitialAdReady() {
		// Wraps the choice in AdWrapper so an override of onInterstitialAdReady can show the ad
		// (present) or skip it (discard); a skipped ad is handled exactly like a dismissed one.
		this.onInterstitialAdReady(new AdWrapper() {
			@Override public void present()
			{ AbstractSplashActivity.this.setWantPresentBackflipAdvertisement(); }

			@Override public void discard()
			{ AbstractSplashActivity.this.onInterstitialAdDismissScreen(); }
		});
	}
	public interface AdWrapper {
		void present();
		void discard();
	};

	/**
	 * 広告ライブラリから広告が取得された時にcallされる。
	 * @param adWrapper
	 *      present()(表示)、discard()(破棄)のどちらか一方を呼ぶ
	 *
	 * デフォルト実装では、adWrapper.present を呼び出しています。
	 */
	protected void onInterstitialAdReady(AdWrapper adWrapper){
		// If an override calls neither method, TASK_BACKFLIP is never removed, because the load
		// timeout ignores an ad that was received.
		adWrapper.present();
	}

	private boolean wantPresentBackflipAdvertisement;
	protected final void setWantPresentBackflipAdvertisement() {
		this.wantPresentBackflipAdvertisement = true;
		this.presentBackflipAdvertisementIfNeededAndPossible();
	}

	private void presentBackflipAdvertisementIfNeededAndPossible() {
		// Example: an ad received at 600 ms sets want, but can stays false until the 1000 ms
		// timer, which presents it then; an ad arriving at 1500 ms is presented at once.
		if (this.canPresentBackflipAdvertisement && this.wantPresentBackflipAdvertisement) {
			if (this.presentInterstitialAdIfReady()) {
				// Cleared so a later call to this method does not present the same ad again.
				this.wantPresentBackflipAdvertisement = false;
				this.getAdEventListener().onPresentScreen();
			} else {
				// NOTE: 表示できる広告がないので、この時点でmainActivityへ遷移可能ステータスにする。
				this.setCanStartMainActivity();
				this.onTaskFinish(TASK_BACKFLIP);
			}
		}
	}



	/**
	 * 標準の backflip 広告クライアント属性値の取得
	 */
	protected BackflipAdServerFactory.ClientAttributes getBackflipClientAttributes() {
		// Starts from the common attributes (identifier and platform) and sets the backflip
		// package id.
		final BackflipAdServerFactory.ClientAttributes clientAttributes = new BackflipAdServerFactory.ClientAttributes(this.getInterstitialAdCommonClientAttributes());
		clientAttributes.packageId = this.getConfiguration().backflipAdPackageId;
		return clientAttributes;
	}

	/**
	 * 標準のクライアント属性値で backflip 広告の受信を開始します
	 * サブクラスで必要に応じてオーバーライドして下さい。
	 */
	protected void retrieveBackflipAdvertisement() {
		// Overload chain: attributes, then a request from newBackflipAdRequest, then loading;
		// subclasses can override at any step.
		this.retrieveBackflipAdvertisement(this.getBackflipClientAttributes());
	}


	protected SGAdInterstitialAdRequest newBackflipAdRequest(BackflipAdServerFactory.ClientAttributes clientAttributes) {
		final BackflipAdServerFactory adServerFactory = new BackflipAdServerFactory(this);
		return SGAdInterstitialAdRequest.newAdRequest(SGAdInterstitialAdRequest.AdType.Backflip, adServerFactory, clientAttributes);
	}


	/**
	 * 指定したクライアント属性値でリクエストを作り、backflip 広告の受信を開始します
	 *
	 * @param clientAttributes    クライアント属性値
	 */
	protected void retrieveBackflipAdvertisement(BackflipAdServerFactory.ClientAttributes clientAttributes) {
		this.retrieveBackflipAdvertisement(this.newBackflipAdRequest(clientAttributes));
	}

	private InterstitialAd backflipAd;

	/**
	 * Milliseconds to wait for an ad before giving up; the AltInterstitial path uses the same
	 * value.
	 */
	protected long getBackflipAdTimeout() {
		return 5000;
	}

	/**
	 * Set when an ad arrives on either path; the load timeouts check it, so a received ad is never
	 * cancelled by its timer.
	 */
	private boolean didReceiveBackflipAd;

	/**
	 * 指定したリクエストを用いて backflip 広告の受信を行います
	 * リクエストが null の場合はタスクを終了します。
	 */
	protected void retrieveBackflipAdvertisement(SGAdInterstitialAdRequest adRequest) {
		// Without a request the task ends at once, leaving only the time gate.
		if (adRequest == null) {
			Log.w(TAG, "cannot request an advertisement");
			AbstractSplashActivity.this.onTaskFinish(TASK_BACKFLIP);
			return;
		}

		final InterstitialAd ad = new InterstitialAd(this);
		ad.setAdListener(new InterstitialAdBaseListener() {
			public void onDismissScreen(InterstitialAd ad) {
				// Cleared so that cancelLoadingBackflipAd and presentInterstitialAdIfReady no
				// longer see the ad that was shown.
				AbstractSplashActivity.this.backflipAd = null;
				AbstractSplashActivity.this.onInterstitialAdDismissScreen();
			}
			public void onFailedToReceiveAd(InterstitialAd ad, InterstitialAdRequest.Error error) {
				// Only the task ends here; the time gate still opens after its own delay.
				AbstractSplashActivity.this.onTaskFinish(TASK_BACKFLIP);
			}
			public void onReceiveAd(InterstitialAd ad) {
				AbstractSplashActivity.this.backflipAd = ad;
				AbstractSplashActivity.this.didReceiveBackflipAd = true;
				AbstractSplashActivity.this.onReceiveBackflipAdvertisement(ad);
			}
		});

		// タイムアウト処理
		AbstractSplashActivity.this.performAfterDelay(this.getBackflipAdTimeout(), new Runnable() {
			public void run() {
				// Example: with the 5000 ms timeout and no ad by then, loading stops and the task
				// ends; if the ad came at 3000 ms, this does nothing.
				if (!AbstractSplashActivity.this.didReceiveBackflipAd) {
					ad.stopLoading();
					AbstractSplashActivity.this.onTaskFinish(TASK_BACKFLIP);
				}
			}
		});

		// Stored before loadAd so that cancelLoadingBackflipAd can stop a load that is still in
		// progress.
		this.backflipAd = ad;

		// 広告ロード開始
		ad.loadAd(adRequest);
	}


	/**
	 * backflip 広告を開いていた画面が閉じられたことを指示します
	 */
	private void onInterstitialAdDismissScreen() {
		this.rootView.setBackgroundDrawable(null);
		// Serves both a closed ad and AdWrapper.discard; it opens the time gate as well, so the
		// main activity starts at once even before the minimum delay.
		this.setCanStartMainActivity();
		this.onTaskFinish(TASK_BACKFLIP);
	}

	/**
	 * backflip 広告の受信を終えたことを指示します
	 * サブクラスで独自オーバーライドして下さい。
	 */
	@Deprecated
	protected void onReceiveBackflipAdvertisement(InterstitialAd ad) {
		// Marks the ad as ready; presentation still waits for the presentation delay.
		this.onInterstitialAdReady();
	}


	/**
	 * 広告の受信タスクをキャンセルします。
	 */
	protected void cancelLoadingBackflipAd() {
		// An AltInterstitial takes precedence, as in presentInterstitialAdIfReady, so the
		// InterstitialAd is left alone while one is set.
		final AltInterstitial altInterstitial = this.getAltInterstitial();
		if (altInterstitial != null) {
			altInterstitial.cancelLoading();
		} else if (this.backflipAd != null) {
			this.backflipAd.stopLoading();
			this.backflipAd = null;
		}
	}

	/**
	 * 標準の middleflip 広告クライアント属性値の取得
	 */
	protected BackflipAdServerFactory.ClientAttributes getMiddleflipClientAttributes() {
		// Same as the backflip attributes, but with the middleflip package id.
		final BackflipAdServerFactory.ClientAttributes clientAttributes = new BackflipAdServerFactory.ClientAttributes(this.getInterstitialAdCommonClientAttributes());
		clientAttributes.packageId = this.getConfiguration().middleflipAdPackageId;
		return clientAttributes;
	}


	protected void setupMiddleflip() {
		final BackflipAdServerFactory.ClientAttributes clientAttributes = this.getMiddleflipClientAttributes();
		this.setupMiddleflip(clientAttributes);
	}
	protected void setupMiddleflip(BackflipAdServerFactory.ClientAttributes clientAttributes) {
		SGAdInterstitialAdRequest.setDefaultClientAttributes(clientAttributes);
	}

	/**
	 * アクセスログサーバを返します。
	 *
	 * サブクラスで `getAccessLogServer` か `takeAccessLog` を独自オーバーライドして下さい。
	 */
	protected AccessLogServer getAccessLogServer() {
		// Builds a new server object on each call.
		return new AccessLogServerImpl(this.getApplicationContext());
	}

	/**
	 * アクセスログを送信します。結果は無視します。
	 */
	protected void takeAccessLog() {
		// Both callbacks are empty, so a failed log never affects the splash flow.
		this.getAccessLogServer().access(new AccessLogServer.ResultListener() {
			public void onSuccess(AccessLogServer.Task task, String receivedData) { }
			public void onError(AccessLogServer.Task task, AccessLogServer.Error error) { }
		});
	}


	// Alt-Interstitial

	/**
	 * Alt-Interstitial のイベントリスナ
	 */
	public interface AltInterstitialListener {
		void onReceiveAd();
		void onFailedToReceiveAd();
		void onDismissScreen();
	}

	/**
	 * Alt-Interstitial の実装
	 *
	 * セットアップされた場合、InterstitialAd の代わりに準備・表示を行います。
	 */
	public interface AltInterstitial {
		/**
		 * Returns whether loading started; a false result ends the task.
		 */
		boolean prepare(AltInterstitialListener listener, Activity activity);
		boolean present();
		void cancelLoading();
	}
	/**
	 * When set, it replaces InterstitialAd for preparing, presenting and cancelling; it must be
	 * set before the identifier callback runs to be used for preparation.
	 */
	private AltInterstitial altInterstitial;
	protected AltInterstitial getAltInterstitial() { return this.altInterstitial; }
	protected void setAltInterstitial(AltInterstitial altInterstitial) { this.altInterstitial = altInterstitial; }

	/**
	 * 広告の準備を開始する。
	 * [注]この時点ではpresentしない（表示させない）
	 * AltInterstitialがあればそのprepareを呼び、なければbackflip広告の受信を開始する。
	 * @return 準備を開始できたらtrue
	 */
	private boolean prepareInterstitialAdIfPossible() {
		boolean result = false;
		final AltInterstitial altInterstitial = this.getAltInterstitial();
		if (altInterstitial != null) {
			result = this.prepareAltInterstitialAd(altInterstitial);
		} else {
			this.retrieveBackflipAdvertisement();
			// True means loading started, not that an ad will arrive; failure or timeout ends the
			// task later.
			result = true;
		}
		return result;
	}
	private AltInterstitialListener altInterstitialListener = new AltInterstitialListener() {
		@Override
		public void onReceiveAd() {
			// Set before onInterstitialAdReady so the pending timeout leaves the loaded ad alone.
			AbstractSplashActivity.this.didReceiveBackflipAd = true;
			AbstractSplashActivity.this.onInterstitialAdReady();
		}
		@Override
		public void onFailedToReceiveAd() {
			AbstractSplashActivity.this.onTaskFinish(TASK_BACKFLIP);
		}
		@Override
		public void onDismissScreen() {
			AbstractSplashActivity.this.onInterstitialAdDismissScreen();
		}
	};
	private boolean prepareAltInterstitialAd(final AltInterstitial alt) {
		boolean result = false;

		// The timeout is scheduled only when prepare accepts; otherwise false is returned and the
		// caller ends the task.
		if (alt.prepare(altInterstitialListener, this)) {
			// タイムアウト処理
			performAfterDelay(this.getBackflipAdTimeout(), new Runnable() {
				@Override
				public void run() {
					if (!AbstractSplashActivity.this.didReceiveBackflipAd) {
						alt.cancelLoading();
						AbstractSplashActivity.this.onTaskFinish(TASK_BACKFLIP);
					}
				}
			});
			result = true;
		}
		return result;
	}

	/**
	 * バックフリップ広告を表示する
	 * 準備済みの広告(AltInterstitialでもInterstitialAdでも)があれば表示
	 * ない場合はfalseが返る
	 * @return 広告を表示したならtrue
	 */
	private boolean presentInterstitialAdIfReady() {
		boolean result;

		final AltInterstitial altInterstitial = this.getAltInterstitial();
		if (altInterstitial != null) {
			result = altInterstitial.present();
		} else if (this.backflipAd == null) {
			result = false;
		} else {
			SGAdInterstitialAdPresenter.present(SGAdInterstitialAdRequest.AdType.Backflip, this.backflipAd);
			result = true;
		}

		return result;
	}


	protected final void onTaskStart(String taskName) {
		// A set, so starting the same task twice still needs only one finish.
		this.tasks.add(taskName);
	}
	protected final void onTaskFinish(String taskName) {
		this.tasks.remove(taskName);
		// Runs even when the name was not in the set, so repeated finishes (for example a timeout
		// after a failure) only re-check the conditions.
		this.startMainActivityIfNeededAndPossible();
	}

	protected final Set<String> activeTasks() {
		// Read-only view that reflects later changes to tasks.
		return Collections.unmodifiableSet(this.tasks);
	}


	private boolean canStartMainActivity;

	protected final void setCanStartMainActivity() {
		this.canStartMainActivity = true;
		this.startMainActivityIfNeededAndPossible();
	}

	private boolean didStartMainActivity;

	private void startMainActivityIfNeededAndPossible() {
		// All three must hold: no active task, the time gate open and no earlier start. Example:
		// an ad dismissed at 4000 ms opens the gate and empties the set, so the main activity
		// starts then.
		if (this.tasks.size() == 0 && this.canStartMainActivity && !this.didStartMainActivity) {
			this.startMainActivity();
		}
	}

	protected Intent intentToStartMainActivity() {
		final Intent intent = new Intent();
		intent.setClassName(this, this.getConfiguration().mainActivityClassName);
		return intent;
	}

	protected void onStartMainActivity() { }


	/**
	 * MainActivity へ遷移します。
	 *
	 * 二重遷移の防止は didStartMainActivity で行います。
	 */
	protected void startMainActivity() {
		// Stops any ad load still running before this activity finishes.
		this.cancelLoadingBackflipAd();
		this.startActivity(this.intentToStartMainActivity());
		// Any later timer or callback that reaches startMainActivityIfNeededAndPossible is ignored
		// from here on.
		this.didStartMainActivity = true;
		this.finish();
		// Zero resource ids turn off the transition animation for this switch.
		this.overridePendingTransition(0,0);


		this.onStartMainActivity();
	}


	/**
	 * 広告のイベントを受け取るリスナを返します。未設定なら何もしないリスナを返します。
	 */
	protected SplashActivityInterstitialAdEventListener getAdEventListener() {
		// Null-object fallback, so callers need no null check.
		return this.adEventListener == null ? this.AdEventNullListener : this.adEventListener;
	}
	public static void setInterstitialAdEventListener(SplashActivityInterstitialAdEventListener listener) {
		AbstractSplashActivity.adEventListener = listener;
	}

}
