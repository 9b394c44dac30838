/*
 * Provides shared application behaviour. Notification pulls go through one
 * PullNotificationManager, but while PreferenceUtil reports the cache as locked they are only
 * recorded in a pending flag. The class also opens URIs in an app that accepts browsable links,
 * and keeps the middleflip flag in memory. Subclasses that override onCreate must call super so
 * that setupAnalyticsAdapter still runs.
 */
package my.app;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import common.dbgutil.Loj;

import my.util.PreferenceUtil;
import my.util.PullNotificationManager;

import unnamed.AppResources;

public abstract class BaseSGApplication extends Application implements ApplicationSupport {
    private static final String TAG = BaseSGApplication.class.getSimpleName();
    /**
     * One manager instance is shared by checkForUpdate and pullNotification for the life of this
     * application object.
     */
    private PullNotificationManager pullNotificationManager = new PullNotificationManager();
    /**
     * Set when a pull is requested while the cache is locked; protected so subclasses can read it.
     */
    protected boolean mPendingPullNotification;
    private boolean mShouldMiddleflipShow;

    @Override
    public void onCreate() {
        Loj.d(TAG, "onCreate");
        super.onCreate();
        // Runs after the platform's own onCreate, so the application context is ready for the
        // hook.
        setupAnalyticsAdapter();
    }

    protected void setupAnalyticsAdapter() {
        Loj.d(TAG, "setupAnalyticsAdapter");
        getApplicationContext();
    }

    @Override
    public void checkForUpdate(Context context) {
        Loj.d(TAG, "checkForUpdate");
        pullNotificationManager.checkForUpdate(context);
    }

    @Override
    public void pullNotification(Context context) {
        Loj.d(TAG, "pullNotification");
        // While the cache is locked, the pull is only remembered; otherwise the manager runs it
        // immediately.
        if (PreferenceUtil.isCacheLocked(context)) {
            Loj.d(TAG, "  mPendingPullNotification=" + mPendingPullNotification);
            mPendingPullNotification = true;
        } else {
            Loj.d(TAG, "  EXEC pullNotificationManager.pullNotification");
            pullNotificationManager.pullNotification(context);
        }
    }

    /**
     * Try to open url in supported browser app
     * 
     * @param url
     * @return true if user's device supports opening browser app for url
     */
    public boolean openUrlInBrowserApp(Context context, String url) {
        // Uri.parse does not validate, so a malformed string still yields a Uri, and the result
        // depends on whether any activity accepts it.
        Uri uri = Uri.parse(url);
        return openUriInBrowserApp(context, uri);
    }

    /**
     * Try to open uri in supported browser app
     * 
     * @param uri
     * @return true if user's device supports opening browser app for uri
     */
    public boolean openUriInBrowserApp(Context context, Uri uri) {
        boolean started = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // CATEGORY_BROWSABLE limits matches to activities that declare they can be opened from a
        // link, such as browsers.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        try {
            context.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            // Do nothing, false means no one is ready to handle your intent.
        }
        // True only when startActivity returned without throwing ActivityNotFoundException.
        return started;
    }

    @Override
    public void initializePushNotification() {
        // Only logs the two resource ids; no registration happens here.
        Loj.d(TAG, "PushNotification initialize"
                        + " app_code=" + AppResources.StringIds.app_code
                        + " sender_id=" + AppResources.StringIds.sender_id);
    }

    @Override
    public boolean shouldMiddleflipShow() {
        return mShouldMiddleflipShow;
    }

    @Override
    public void setShouldMiddleflipShow(boolean show) {
        Loj.d(TAG, "setShouldMiddleflipShow " + show);
        // Kept in a plain field, so the value is false again after the process restarts.
        mShouldMiddleflipShow = show;
    }
}
