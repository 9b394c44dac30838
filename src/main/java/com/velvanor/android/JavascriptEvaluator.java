/*
 * Runs JavaScript in a WebView and delivers its return value to a Java callback asynchronously.
 * Each execute wraps the code in a function whose result is passed, with a unique identifier, to a
 * Java object registered under a generated interface name. The identifier keys a pending
 * continuation, which ___receive removes and reposts to the UI thread, through the given Activity
 * or the main looper. activate must have registered the interface for any result to come back.
 */
package com.velvanor.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.ConcurrentHashMap;

public class JavascriptEvaluator {
    private WebView webview;
    private String javascriptInterfaceName;
    private JavascriptInterface javascriptInterface;
    /**
     * Pending continuations by identifier; each is removed when its result arrives.
     */
    private ConcurrentHashMap<String, Continuation> continuations = new ConcurrentHashMap<String, Continuation>();
    /**
     * Incremented on every execute and joined to the interface name to form identifiers, so
     * identifiers are unique within one evaluator.
     */
    private long continuationSerial = 0;

    private JavascriptEvaluator() {
        this.javascriptInterface = new JavascriptInterface();
    }

    /**
     * With activateNow false, the interface name is still generated, but registration waits for an
     * explicit activate call.
     */
    public JavascriptEvaluator(WebView webview, boolean activateNow) {
        this();
        this.javascriptInterfaceName = generateUniqueInterfaceName();
        this.webview = webview;
        if (activateNow) {
            activate();
        }
    }

    public JavascriptEvaluator(WebView webview) {
        this(webview, true);
    }

    public void activate() {
        this.webview.addJavascriptInterface(this.javascriptInterface, getJavascriptInterfaceName());
    }

    public String getJavascriptInterfaceName() {
        return this.javascriptInterfaceName;
    }

    protected String generateUniqueInterfaceName() {
        // The name combines a prefix, the current millis and a random long, so that two evaluators
        // on one WebView do not register under the same name.
        return "__jse_"
            + System.currentTimeMillis()
            + "_"
            + (long)(Math.random() * Long.MAX_VALUE);  // random value in [0, Long.MAX_VALUE)
    }

    /**
     * jsCode becomes a function body, so it must return the value wanted. For example, "return
     * 1+1;" becomes javascript:NAME.___receive('ID', (function() {return 1+1;})()); and the result
     * reaches the continuation. The continuation is stored before loadUrl so that an early reply
     * finds it. The returned identifier is the one the reply carries.
     */
    public String execute(Activity activityOrNull, String jsCode, Continuation continuation) {
        String identifier = generateUniqueExecutionIdentifier();
        String execCode = "javascript:"
            + getJavascriptInterfaceName()
            + ".___receive('"
            + identifier
            + "', "
            + "(function() {"
            + jsCode
            + "})()"
            + ");";
        this.continuations.put(identifier, wrapContinuation(activityOrNull, continuation));
        this.webview.loadUrl(execCode);
        return identifier;
    }

    /**
     * The WebView calls ___receive off the UI thread, so both wrappers repost the continuation to
     * the UI thread: through the Activity when one is given, otherwise through a Handler on the
     * main looper.
     */
    private Continuation wrapContinuation(Activity activityOrNull, final Continuation continuation) {
        if (activityOrNull == null) {
            return new Continuation() {
                @Override
                public void run(final Object result) {
                    Looper looper = Looper.getMainLooper();
                    Handler handler = new Handler(looper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            continuation.run(result);
                        }
                    });
                }
            };
        } else {
            final Activity _activity = activityOrNull;
            return new Continuation() {
                @Override
                public void run(final Object result) {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            continuation.run(result);
                        }
                    });
                }
            };
        }
    }

    static public interface Continuation {
        public void run(Object result);
    }

    protected String generateUniqueExecutionIdentifier() {
        this.continuationSerial++;
        return this.javascriptInterfaceName + "." + this.continuationSerial;
    }

    /**
     * Non-static inner class, so ___receive reaches this evaluator's continuations map.
     */
    public class JavascriptInterface {
        /**
         * Each identifier is removed on first delivery, so a continuation runs at most once;
         * unknown identifiers are ignored. The annotation lets the WebView's JavaScript call it.
         */
        @android.webkit.JavascriptInterface
        public void ___receive(String identifier, String jsonResponse) {
            Continuation continuation = continuations.remove(identifier);
            if (continuation != null) {
                continuation.run(jsonResponse);
            }
        }
    }
}
