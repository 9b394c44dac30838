// Stand-in for the MoPub SDK (not served): an inflatable, empty banner view; loadAd() answers "no fill" later on the main looper.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import common.dbgutil.Loj;

public class MoPubView extends FrameLayout {
	private static final String TAG = "MoPub";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}

	private BannerAdListener listener;
	private String adUnitId;
	private String keywords;
	private boolean autorefreshEnabled = true;
	private boolean destroyed;

	public MoPubView(Context context) {
		super(context);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/** No ad is ever served here, so there is nothing to refresh; the setting is kept for the log. */
	public void setAutorefreshEnabled(boolean enabled) {
		this.autorefreshEnabled = enabled;
	}

	public void loadAd() {
		if (destroyed) {
			return;
		}
		Loj.d(TAG, "loadAd unit=" + adUnitId + " keywords=" + keywords + " autorefresh=" + autorefreshEnabled + ": no fill");
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		removeAllViews();
	}
}
