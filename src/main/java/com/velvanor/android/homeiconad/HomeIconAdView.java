package com.velvanor.android.homeiconad;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

public class HomeIconAdView extends FrameLayout {

    private static final String NAMESPACE = "http://d.rainy.to/ad/";

    private String applicationId;
    private String requestHost;
    private Uri serverBaseUri = null;
    private String stayUriPrefix = null;
    private WebView webView;
    private HomeIconAdViewListener listener;
    private boolean loadOnCreate = false;
    private boolean becomeVisibleOnLoad = false;

    public HomeIconAdView(Context context, String appId, String hostName) {
        super(context);
        applicationId = appId;
        requestHost = hostName;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public HomeIconAdView(Context context, String appId) {
        this(context, appId, null);
    }

    /**
     * Inflation constructor: reads appId, host and flags from the layout, and loads at once only
     * when loadOnCreate is true and the view is not being drawn in a layout editor.
     */
    public HomeIconAdView(Context context, AttributeSet attrset) {
        super(context, attrset);
        extractConfigurationsFromAttributeSet(attrset);
        if(loadOnCreate && !isInEditMode()) {
            load();
        }
    }

    public HomeIconAdView(Context context, AttributeSet attrset, int defStyle) {
        super(context, attrset, defStyle);
        extractConfigurationsFromAttributeSet(attrset);
        if(loadOnCreate && !isInEditMode()) {
            load();
        }
    }

    /**
     * From XML, becomeVisibleOnLoad defaults to true, while the programmatic constructors leave it
     * false.
     */
    private void extractConfigurationsFromAttributeSet(AttributeSet attrset) {
        applicationId = extractStringFromAttributeSet(attrset, "appId");
        requestHost = extractStringFromAttributeSet(attrset, "host");
        becomeVisibleOnLoad = attrset.getAttributeBooleanValue(NAMESPACE,
                "becomeVisibleOnLoad", true);
        loadOnCreate = attrset.getAttributeBooleanValue(NAMESPACE,
                "loadOnCreate", false);
    }

    private String extractStringFromAttributeSet(AttributeSet attrset, String key) {
        int resId = attrset.getAttributeResourceValue(NAMESPACE, key, 0);
        if(resId != 0) {
            return getContext().getString(resId);
        }
        else {
            return attrset.getAttributeValue(NAMESPACE, key);
        }
    }

    public void setListener(HomeIconAdViewListener l) {
        listener = l;
    }

    /**
     * Both null and empty count as unset and fall back to the package-derived host.
     */
    private String getRequestHost() {
        if(!TextUtils.isEmpty(requestHost)) {
            return requestHost;
        } else {
            return getDefaultRequestHost();
        }
    }

    protected String getDefaultRequestHost() {
        return requestHostForCurrentApplication(getContext());
    }

    private static String RX_QUOTED_PERIOD = Pattern.quote(".");
    /**
     * Drops a leading "test." and then reverses the first two segments: "test.com.example.app"
     * becomes "com.example.app", which splits into [com, example, app] and returns "example.com".
     * The limit of 3 keeps any later segments joined in the third element. Fewer than three
     * segments yields null.
     */
    private static String requestHostFromPackageId(String packageId) {
        final String prefix = "test.";
        String pid = packageId.startsWith(prefix) ? packageId.substring(prefix.length()) : packageId;
        String[] segments = pid.split(RX_QUOTED_PERIOD, 3);

        if(segments.length > 2) {
            return segments[1] + "." + segments[0];
        }else {
            return null;
        }
    }
    private static String requestHostForCurrentApplication(Context context) {
        return requestHostFromPackageId(context.getPackageName());
    }
    /**
     * The stay prefix is the bare base, so any URL on that host stays in the WebView, not only the
     * ad path.
     */
    private void prepareServerUri() {
        String requestHost = getRequestHost();
        Uri base = Uri.parse("http://" + requestHost + "/");
        stayUriPrefix = base.toString();
        serverBaseUri = base.buildUpon().appendPath("ad").build();
    }
    private void prepareWebView() {
        if(webView == null) {
            webView = createWebView();
            webView.setVisibility(View.INVISIBLE);
            addView(webView);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        WebView webview = new WebView(getContext());
        webview.setLayoutParams(params);
        webview.setWebViewClient(createWebViewClient());
        // Equals the pixel height. For example, 100dp at density 2.0 gives 200 px and a scale of
        // 200.
        int initialScale = 100 * height / 100;
        webview.setInitialScale(initialScale);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.OFF);
        return webview;
    }

    private WebViewClient createWebViewClient() {
        final HomeIconAdView adView = this;
        return new WebViewClient() {
            // Holds the first error code seen since the last finished page. Zero means no error.
            private int errorCode = 0;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith(stayUriPrefix)) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    getContext().startActivity(intent);
                    if(listener != null) {
                        listener.onLeaveApplication(adView);
                    }
                }catch(ActivityNotFoundException e) {
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if(errorCode == 0) {
                    webView.setVisibility(View.VISIBLE);
                    if(becomeVisibleOnLoad) {
                        HomeIconAdView.this.setVisibility(View.VISIBLE);
                    }
                    if(listener != null) {
                        listener.onLoadAd(adView);
                    }
                }
                errorCode = 0;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(this.errorCode == 0) {
                    this.errorCode = errorCode;
                }
                if(listener != null) {
                    listener.onFailedToLoadAd(adView, description);
                }
            }
        };
    }

    public void load() {
        prepareServerUri();
        prepareWebView();
        // The id parameter is URI-encoded by the builder.
        Uri uri = serverBaseUri.buildUpon()
                .appendQueryParameter("id", applicationId)
                .build();
        webView.loadUrl(uri.toString());
    }

    /**
     * Still prepares the server URI so that link routing has a stay prefix, even though the given
     * URI is loaded as is.
     */
    public void load(String uriString) {
        prepareServerUri();
        prepareWebView();
        webView.loadUrl(uriString);
    }
    
    /**
     * Creates the WebView if needed but does not load anything.
     */
    public WebView getWebView() {
		prepareWebView();
		return webView;
	}

    /**
     * Does nothing before the first load or getWebView.
     */
    public void cancelLoading() {
        if(this.webView != null) {
            this.webView.stopLoading();
        }
    }
}
