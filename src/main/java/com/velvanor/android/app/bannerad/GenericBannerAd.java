/*
 * Declares a banner ad contract: set a LoadListener, call load, take the View from getLoadedAdView
 * after onLoaded or once isLoaded is true, then call destroy.
 */
package com.velvanor.android.app.bannerad;

import android.view.View;

/**
 * バナー広告用の汎用インターフェース。
 */
public interface GenericBannerAd {
	/**
	 * バナー広告のロードが完了した場合に呼ばれるリスナー。
	 */
	public interface LoadListener {
		void onLoaded(GenericBannerAd ad);
		void onFailed(GenericBannerAd ad);
	}

	/**
	 * バナー広告のロードを開始する。
	 */
	void load();
	/**
	 * バナー広告のロードが完了したかを返す。
	 */
	boolean isLoaded();
	/**
	 * バナー広告のViewを返す。ロードが完了するまではnull。
	 */
	View getLoadedAdView();
	/**
	 * バナー広告を破棄する。
	 */
	void destroy();
	/**
	 * バナー広告のロードが完了した場合に呼ばれるリスナーをセットする。
	 */
	void setLoadListener(LoadListener loadListener);
}
