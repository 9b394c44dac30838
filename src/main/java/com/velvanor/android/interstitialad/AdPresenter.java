/*
 * Runs the on-screen life of one loaded ad. The constructor builds a container holding the ad
 * image and a close button, both hidden. show() puts the container into an AdPresentDialog and
 * plays the show animation; when it ends, the listener gets onPresentScreen and the close button
 * fades in. Touching the ad opens the link or hides the ad, and touching the close button hides
 * it. Hiding ends in onHidden, which dismisses the dialog, reports onDismissScreen and drops the
 * views through finish(), so an instance presents only once.
 */
package com.velvanor.android.interstitialad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class AdPresenter {
    private AdPresenter(){
    }

    public AdPresenter(InterstitialAd ad){
	this(ad, null);
    }

    public AdPresenter(InterstitialAd ad, InterstitialAdShowOptions options) {
	this.ad = ad;
	// Missing options fall back to full-screen style with default animations and a transparent
	// background.
	this.options = (options != null) ? options : new InterstitialAdShowOptions();
	this.activity = ad.getActivity();
	this.adListener = ad.getAdListener();
	// A no-op listener stands in for a missing one, so later callbacks need no null checks.
	if (this.adListener == null) {
	    this.adListener = new NullAdListener();
	}
	setup();
    }

    private InterstitialAd ad;
    private Uri linkUri;
    private ViewGroup adContainer;
    private ImageView adImageView;
    private ImageView closeButtonImageView;
    private InterstitialAdShowOptions options;
    private Activity activity;
    private InterstitialAdListener adListener;
    private AdPresentDialog presentingDialog;

    public void setAdImageDrawable(Drawable drawable) {
	adImageView.setImageDrawable(drawable);

	// In OVERLAY style the intrinsic pixel size is treated as dips, so 300 x 250 at density 2.0
	// becomes 600 x 500 px. Full-screen style keeps the MATCH_PARENT size from createAdImageView.
	if (options.style == InterstitialAdShowOptions.Style.OVERLAY) {
	    int width = drawable.getIntrinsicWidth();
	    int height = drawable.getIntrinsicHeight();
	    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
	    width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
	    height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
	    ViewGroup.LayoutParams params = adImageView.getLayoutParams();
	    params.width = width;
	    params.height = height;
	    adImageView.setLayoutParams(params);
	}

    }

    public void setCloseButtonImageDrawable(Drawable drawable) {
	closeButtonImageView.setImageDrawable(drawable);
    }

    public void setLinkUri(Uri linkUri) {
	this.linkUri = linkUri;
    }

    /**
     * Fills in a default close image and then checks the views still exist. They are null after
     * finish, so a second call throws. If the activity is finishing, it only logs a warning.
     */
    public void show() {
	beforeShow();

	if (!canShow()) {
	    throw new IllegalStateException("cannot show --- not prepared yet or finished already.");
	}
	if (activity.isFinishing()) {
	    Log.w("InterstitialAd", "unable to show an ad -- the activity is not running");
	    return;
	}

	AdPresentDialog dialog = new AdPresentDialog(activity);
	ViewGroup contentView = dialog.getContentView();
	// OVERLAY gives a dimmed backdrop here; full-screen style gives a transparent one.
	contentView.setBackgroundColor(options.backgroundColor);
	contentView.addView(adContainer);
	presentingDialog = dialog;
	presentingDialog.show();

	Animation showAnimation = options.showAnimation;
	if (showAnimation == null) showAnimation = getDefaultShowAnimation();
	// The container is GONE from setup; the show animation's start listener makes it visible.
	adContainer.startAnimation(setupShowAnimation(showAnimation));
    }

    /**
     * Runs before canShow, so a close button without an image gets the drawn default instead of
     * failing the check.
     */
    protected void beforeShow() {
	if (closeButtonImageView != null && closeButtonImageView.getDrawable() == null) {
	    Drawable drawable = getDefaultCloseButtomImageDrawable();
	    if (drawable != null) {
		closeButtonImageView.setImageDrawable(drawable);
	    } else {
		Log.e("InterstitialAd", "cannot acquire the close button image!!");
	    }
	}
    }

    protected Drawable getDefaultCloseButtomImageDrawable() {
	Bitmap bitmap = CloseButtonImage.create(activity);
	return new BitmapDrawable(activity.getResources(),bitmap);
    }

    /**
     * True only while setup's views exist and the close button has an image.
     */
    protected boolean canShow() {
	return (adContainer != null
		&& adImageView != null
		&& closeButtonImageView != null
		&& closeButtonImageView.getDrawable() != null);
    }

    /**
     * FULLSCREEN_FIT_XY puts both views straight into the full-size FrameLayout. OVERLAY wraps
     * them in a wrap-content frame centered in a RelativeLayout, so the close button sits at the
     * image's corner rather than the screen's.
     */
    protected void setup() {
	ViewGroup container = createAdContainer();
	ImageView adImageView = createAdImageView();
	ImageView closeButtonImageView = createCloseButtonImageView();

	switch (options.style) {
	case FULLSCREEN_FIT_XY:
	    container.addView(adImageView);
	    container.addView(closeButtonImageView);
	    break;
	case OVERLAY: {
	    ViewGroup layoutView = createLayoutView();
	    layoutView.addView(adImageView);
	    layoutView.addView(closeButtonImageView);
	    container.addView(layoutView);
	    break;
	}

	}

	// Both start GONE: the container appears when the show animation starts, and the close button
	// after it ends.
	container.setVisibility(View.GONE);
	closeButtonImageView.setVisibility(View.GONE);

	this.adContainer = container;
	this.adImageView = adImageView;
	this.closeButtonImageView = closeButtonImageView;
    }

    /**
     * Detaches the container from the dialog's content view and nulls the views, which keeps
     * canShow false from then on.
     */
    protected void finish() {
	ViewGroup parent = (ViewGroup)adContainer.getParent();
	parent.removeView(adContainer);
	this.adContainer = null;
	this.adImageView = null;
	this.closeButtonImageView = null;
    }

    protected ViewGroup createAdContainer() {
	ViewGroup container = null;
	switch (options.style) {
	case FULLSCREEN_FIT_XY: {
	    FrameLayout view = new FrameLayout(activity);
	    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    container = view;
	    break;
	}
	case OVERLAY: {
	    RelativeLayout view = new RelativeLayout(activity);
	    view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    view.setGravity(Gravity.CENTER);
	    container = view;
	    break;
	}
	}
	container.setBackgroundColor(Color.TRANSPARENT);
	return container;
    }

    protected ViewGroup createLayoutView() {
	FrameLayout view = new FrameLayout(activity);
	view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	return view;
    }

    protected ImageView createAdImageView() {
	ImageView adImageView = new ImageView(activity);

	ViewGroup.LayoutParams params = null;
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
	switch (options.style) {
	case FULLSCREEN_FIT_XY:
	    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    // FIT_XY stretches the image to fill the screen regardless of its aspect ratio.
	    scaleType = ImageView.ScaleType.FIT_XY;
	    break;
	case OVERLAY:
	    // the gravity value ends up in the weight argument
	    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	    scaleType = ImageView.ScaleType.FIT_CENTER;
	    break;
	}
	adImageView.setLayoutParams(params);
	adImageView.setScaleType(scaleType);

	adImageView.setOnTouchListener(new View.OnTouchListener() {
	    public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes every touch; only ACTION_UP acts, so one tap triggers once.
		if (event.getAction() == MotionEvent.ACTION_UP)
		    onAdvertisementTouched();
		return true;
	    }
	});

	return adImageView;
    }

    protected ImageView createCloseButtonImageView() {
	final ImageView imageView = new ImageView(activity);
	// TOP|RIGHT gravity pins the button to the top-right of its FrameLayout parent in both styles.
	imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	imageView.setVisibility(View.GONE);

	imageView.setOnTouchListener(new View.OnTouchListener() {
	    public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
		    onCloseButtonPressed();
		return true;
	    }
	});
	return imageView;
    }

    /**
     * Without a link the tap just hides the ad. With one, the listener gets onLeaveApplication, a
     * VIEW intent opens the link, and the ad is removed at once without the hide animation.
     */
    protected void onAdvertisementTouched() {
	if (linkUri == null) {
	    hide();
	    return;
	}
	adListener.onLeaveApplication(ad);
	Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
	activity.startActivity(intent);
	hideWithoutAnimation();
    }

    protected void onCloseButtonPressed() {
	hide();
    }

    protected Animation setupHideAnimation(Animation animation) {
	animation.setAnimationListener(new Animation.AnimationListener() {
	    public void onAnimationEnd(Animation animation) {
		// Once the slide-out ends, the container is hidden and onHidden tears everything down.
		adContainer.setVisibility(View.GONE);
		onHidden();
	    }

	    public void onAnimationRepeat(Animation animation) {
	    }

	    public void onAnimationStart(Animation animation) {
	    }
	});
	return animation;
    }

    protected void hide() {
	Animation hideAnimation = options.hideAnimation;
	// HIDE_ANIMATION_NONE is compared by identity, so only that exact object skips animating.
	// Null, which happens only if a caller cleared the option, means the default slide-down.
	if (hideAnimation == InterstitialAdShowOptions.HIDE_ANIMATION_NONE) {
	    hide(null);
	    return;
	}
	if (hideAnimation == null) hideAnimation = getDefaultHideAnimation();
	hide(hideAnimation);
    }

    protected void hide(Animation animation) {
	if (animation == null) {
	    hideWithoutAnimation();
	    return;
	}
	adContainer.startAnimation(setupHideAnimation(animation));
    }

    protected void hideWithoutAnimation() {
	adContainer.setVisibility(View.GONE);
	onHidden();
    }

    protected void onHidden() {
	// The null check covers a presenter that never created a dialog. The listener is told before
	// finish() removes the views.
	if (presentingDialog != null)
	    presentingDialog.dismiss();
	presentingDialog = null;
	adListener.onDismissScreen(ad);
	finish();
    }

    protected Animation closeButtonAnimation() {
	AlphaAnimation animation = new AlphaAnimation(0,1);
	animation.setDuration(500);
	return animation;
    }

    protected Animation setupShowAnimation(Animation animation) {
	final Animation closeButtonAnimation = closeButtonAnimation();
	animation.setAnimationListener(new Animation.AnimationListener() {
	    public void onAnimationEnd(Animation animation) {
		// The listener hears onPresentScreen only once the slide-in has finished.
		adListener.onPresentScreen(ad);
		closeButtonImageView.startAnimation(closeButtonAnimation);
		closeButtonImageView.setVisibility(View.VISIBLE);
	    }

	    public void onAnimationRepeat(Animation animation) {
	    }

	    public void onAnimationStart(Animation animation) {
		adContainer.setVisibility(View.VISIBLE);
	    }
	});
	return animation;
    }

    static Animation getDefaultHideAnimation() {
	// Slides the container down by its own height over 500 ms.
	TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
	animation.setDuration(500);
	return animation;
    }

    static Animation getDefaultShowAnimation() {
	// Starts one parent height below its place and slides up over 700 ms.
	TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
		TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
	animation.setDuration(700);
	return animation;
    }

    static class NullAdListener implements InterstitialAdListener {
	private NullAdListener() {
	}

	public void onDismissScreen(InterstitialAd ad) {
	}

	public void onFailedToReceiveAd(InterstitialAd ad, InterstitialAdRequest.Error error) {
	}

	public void onLeaveApplication(InterstitialAd ad) {
	}

	public void onPresentScreen(InterstitialAd ad) {
	}

	public void onReceiveAd(InterstitialAd ad) {
	}
    }

}
