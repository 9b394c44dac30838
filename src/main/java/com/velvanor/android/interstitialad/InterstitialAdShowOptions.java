/*
 * Presentation settings read by AdPresenter: style, background color, and show and hide
 * animations. Each new instance gets fresh default animations. The style sets the background:
 * transparent for full screen, partly transparent black for OVERLAY.
 */
package com.velvanor.android.interstitialad;

import android.graphics.Color;
import android.view.animation.Animation;

public class InterstitialAdShowOptions {

    public InterstitialAdShowOptions() {
	this(Style.FULLSCREEN_FIT_XY);
    }

    public InterstitialAdShowOptions(Style style) {
	showAnimation = AdPresenter.getDefaultShowAnimation();
	hideAnimation = AdPresenter.getDefaultHideAnimation();
	setStyle(style);
    }

    private void setStyle(Style style) {
	this.style = style;
	if (style == Style.FULLSCREEN_FIT_XY) {
	    backgroundColor = Color.TRANSPARENT;
	} else if (style == Style.OVERLAY) {
	    backgroundColor = Color.argb(0xab,0,0,0);
	}
    }

    public enum Style {
	FULLSCREEN_FIT_XY,
	OVERLAY
    }

    Style style;
    public Animation showAnimation;
    public Animation hideAnimation;
    public int backgroundColor;

    /**
     * Sentinel matched by identity in AdPresenter.hide to skip the hide animation.
     */
    public static Animation HIDE_ANIMATION_NONE = new Animation() {
		};

    /**
     * Shallow copy; the animation objects are shared with the source.
     */
    public InterstitialAdShowOptions(InterstitialAdShowOptions options) {
	style = options.style;
	showAnimation = options.showAnimation;
	hideAnimation = options.hideAnimation;
	backgroundColor = options.backgroundColor;
    }
}
