package com.velvanor.android.activity;

/**
 * SplashActivity での広告のイベントを受け取る
 */
public interface SplashActivityInterstitialAdEventListener {

	/**
	 * Backflipの広告を表示した時
	 */
	void onPresentScreen();

}
