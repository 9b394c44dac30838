/*
 * Builds a cancelable AlertDialog whose only content is a WebView with a transparent background,
 * loaded either from an HTML string or from a URL. Options selects an optional close (positive)
 * button and an optional about (negative) button. For each button, a text label takes precedence
 * over a resource id.
 */
package com.velvanor.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

public class HelpDialogBuilder {
    private static final Options EMPTY_OPTIONS = new Options();

    public static Dialog build(Context context, String html, Uri baseUrl) {
        return build(context, html, baseUrl, EMPTY_OPTIONS);
    }

    public static Dialog build(Context context, String html, Uri baseUrl, Options options) {
        WebView web = createWebView(context, options);
        if (baseUrl == null) {
            // With a null base URL, relative links and resources in the HTML have no base to
            // resolve against.
            web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            web.loadDataWithBaseURL(baseUrl.toString(), html, "text/html", "utf-8", null);
        }
        return createDialog(context, web, options);
    }

    public static Dialog build(Context context, Uri url) {
        return build(context, url, EMPTY_OPTIONS);
    }

    public static Dialog build(Context context, Uri url, Options options) {
        WebView web = createWebView(context, options);
        // url must be non-null, because toString is called on it.
        web.loadUrl(url.toString());
        return createDialog(context, web, options);
    }

    private static WebView createWebView(Context context, Options options) {
        WebView web = new WebView(context);
        web.setBackgroundColor(Color.TRANSPARENT);  // transparent background
        return web;
    }

    private static Dialog createDialog(Context context, WebView web, Options options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setView(web)
            .setCancelable(true);
        // When no close listener is given, the button just dismisses the dialog.
        DialogInterface.OnClickListener closeListener = options.closeListener != null ? options.closeListener : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // With neither closeText nor closeResId set, no close button is added; the dialog can
        // still be cancelled because it is cancelable.
        if (options.closeText != null) {
            builder.setPositiveButton(
                options.closeText,
                closeListener
            );
        } else if (options.closeResId != 0) {
            builder.setPositiveButton(
                options.closeResId,
                closeListener
            );
        }
        // The about button needs a listener as well as a label; a label alone adds nothing.
        if (options.aboutListener != null) {
            if (options.aboutText != null) {
                builder.setNegativeButton(
                    options.aboutText,
                    options.aboutListener
                );
            } else if (options.aboutResId != 0) {
                builder.setNegativeButton(
                    options.aboutResId,
                    options.aboutListener
                );
            }
        }

        return builder.create();
    }

    /**
     * Fields default to null and 0, so the shared EMPTY_OPTIONS gives a dialog with no buttons;
     * treat that instance as read-only.
     */
    public static class Options {
        public CharSequence closeText;
        public int closeResId;
        public DialogInterface.OnClickListener closeListener;

        public CharSequence aboutText;
        public int aboutResId;
        public DialogInterface.OnClickListener aboutListener;
    }
}
