/*
 * Runs a pull-notification check and shows its result as a dialog, remembering the highest
 * notification sequence shown in SharedPreferences. run() creates a NotificationClient, sends the
 * stored request attributes plus the stored sequence, and registers this runner as the client's
 * delegate. When the client finishes, a notification whose sequence is above the stored one is
 * presented unless the optional Delegate declines. Presenting shows a dialog that only a button
 * can close and records the sequence, and button clicks reach the Delegate before any URI is
 * opened.
 */
package com.velvanor.android.pullnotification.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.velvanor.android.pullnotification.Notification;
import com.velvanor.android.pullnotification.NotificationClient;
import com.velvanor.android.pullnotification.NotificationClientDelegate;
import com.velvanor.android.pullnotification.RequestAttributes;

public class NotificationClientEasyRunner implements NotificationClientDelegate {

    /**
     * Preferences key for the highest sequence recorded, read by run() and by the newness check in
     * notificationClientDidFinish.
     */
    private static final String KEY_SEQUENCE = "sequence";

    public static NotificationClientEasyRunner runner(Context context) {
        // The casts select the (Context, String, String) overload, since bare nulls would also
        // match (Context, RequestAttributes, Delegate).
        return runner(context, (String) null, (String) null);
    }

    public static NotificationClientEasyRunner runner(Context context, Delegate delegate) {
        return runner(context, null, null, delegate);
    }

    public static NotificationClientEasyRunner runner(Context context, String packageId, String company) {
        return runner(context, packageId, company, null);
    }

    public static NotificationClientEasyRunner runner(Context context, String packageId, String company, Delegate delegate) {
        return new NotificationClientEasyRunner(context, packageId, company, delegate);
    }

    public static NotificationClientEasyRunner runner(Context context, RequestAttributes requestAttributes, Delegate delegate) {
        return new NotificationClientEasyRunner(context, requestAttributes, delegate);
    }

    private Context context;
    private Delegate delegate;
    private RequestAttributes requestAttrs;
    private SharedPreferences preferences;

    private NotificationClientEasyRunner(Context context, String packageId, String company, Delegate delegate) {
        this(context, new RequestAttributes().company(company).packageId(packageId), delegate);
    }

    private NotificationClientEasyRunner(Context context, RequestAttributes requestAttributes, Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
        // A null argument gives default attributes; otherwise a new RequestAttributes is built
        // from the argument and kept for every run.
        this.requestAttrs = (requestAttributes == null) ? new RequestAttributes() : new RequestAttributes(requestAttributes);
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Opens the private "PullNotification" preferences on first use; a set passed to
     * setSharedPreferences before that is used instead.
     */
    public SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("PullNotification", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public void setSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Each call uses a fresh client. The sequence goes on a new RequestAttributes built from
     * requestAttrs, so the stored attributes keep their configured values, and the value sent is
     * whatever is stored when run() is called.
     */
    public void run() {
        NotificationClient notificationClient = new NotificationClient(context);
        RequestAttributes attrs = new RequestAttributes(requestAttrs)
            .sequence(getCurrentSequence());
        // Registering the runner as delegate routes the client's network check and results to the
        // methods below.
        notificationClient.setDelegate(this);
        notificationClient.run(attrs);
    }

    public long getCurrentSequence() {
        // Defaults to 0 when nothing is stored, so on first use any notification with a positive
        // sequence counts as new.
        return getSharedPreferences().getLong(KEY_SEQUENCE, 0);
    }

    public void setCurrentSequence(long seq) {
        // commit() writes synchronously, and this overwrites the stored value even when seq is
        // lower than it.
        getSharedPreferences().edit().putLong(KEY_SEQUENCE, seq).commit();
    }

    /**
     * Raises the stored sequence but never lowers it: with 5 stored, showing sequence 3 leaves 5
     * and showing 7 stores 7.
     */
    public void notificationShown(Notification notification) {
        long seq = notification.getSequence();
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (getCurrentSequence() < seq) {
            editor.putLong(KEY_SEQUENCE, notification.getSequence());
        }
        editor.commit();
    }

    /**
     * Builds the dialog without showing it or recording the sequence. Back and outside touches do
     * not dismiss it, so it closes only through a button. The delegate field is read at click
     * time, so a later setDelegate takes effect, and the given context serves both the dialog and
     * the URI's activity.
     */
    public Dialog newDialogToPresentNotification(final Context context, final Notification notification) {
        // Captured for the listeners, where this would refer to the anonymous listener rather than
        // the runner.
        final NotificationClientEasyRunner runner = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(notification.getMessage())
            .setPositiveButton(titleString(context, notification.getPositiveButtonTitle(), "ok", "OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (delegate != null) {
                        delegate.easyRunnerWillLeaveApplication(runner, notification);
                    }
                    openUri(context, notification.getUri());
                }
            })
            .setNegativeButton(titleString(context, notification.getNegativeButtonTitle(), "cancel", "Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (delegate != null) {
                        delegate.easyRunnerNotificationCanceled(runner, notification);
                    }
                }
            });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void presentNotification(Notification notification) {
        presentNotification(context, notification);
    }

    /**
     * The sequence is recorded as soon as the dialog is shown, not when a button is pressed, so a
     * notification closed with Cancel still counts as seen.
     */
    public void presentNotification(Context context, Notification notification) {
        newDialogToPresentNotification(context, notification).show();
        notificationShown(notification);
    }

    /**
     * A null or empty title falls back to the app's string resource "PullNotification_" plus
     * idSuffix, for example "PullNotification_ok", and to defaultTitle when getIdentifier returns
     * 0 because no such resource exists.
     */
    private String titleString(Context context,
            String title, String idSuffix, String defaultTitle) {
        if (TextUtils.isEmpty(title)) {
            String name = "PullNotification_" + idSuffix;
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (id != 0) {
                title = context.getResources().getString(id);
            } else {
                title = defaultTitle;
            }
        }
        return title;
    }

    private void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The app pulls with its Application context, which can start an activity only in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // delegate

    @Override
    public boolean notificationClientShouldStartWithNetworkStatus(NotificationClient notificationClient, NetworkInfo info) {
        // Lets the client start only when the active network is connected.
        return info.isConnected();
    }

    @Override
    public void notificationClientWillSendRequest(NotificationClient notificationClient) {

    }

    @Override
    public void notificationClientDidFinish(NotificationClient notificationClient, Notification notification) {
        // Only sequences above the stored one count as new: with 7 stored, sequence 7 or lower is
        // ignored. With no delegate the notification is presented; when the delegate returns false
        // the stored sequence stays put, so the same notification passes this check again on a
        // later result until presentNotification is called.
        long seq = notification.getSequence();
        if (seq > getCurrentSequence()) {
            if (delegate == null || delegate.easyRunnerShouldPresentNotification(this, notification)) {
                presentNotification(notification);
            }
        }
    }

    /**
     * Client errors are dropped here; the Delegate is not told.
     */
    @Override
    public void notificationClientDidFinishWithError(NotificationClient notificationClient, int errorCode) {
    }

    public static interface Delegate {

        /**
         * Sent before the notification is presented automatically.
         * Returns whether the notification will be presented to the user or not.
         * BaseDelegate always returns true.
         * You can delay the timing of presenting the notification by returning false and calling
         * presentNotification method of NotificationClientEasyRunner later.
         */
        boolean easyRunnerShouldPresentNotification(NotificationClientEasyRunner runner, Notification notification);

        /**
         * Sent before the notification's URI is opened.
         */
        void easyRunnerWillLeaveApplication(NotificationClientEasyRunner runner, Notification notification);

        /**
         * Sent after the user canceled the dialog.
         */
        void easyRunnerNotificationCanceled(NotificationClientEasyRunner runner, Notification notification);

    }

    /**
     * Returns true and ignores both events, so a subclass overrides only the callbacks it needs.
     */
    public static class BaseDelegate implements Delegate {

        @Override
        public boolean easyRunnerShouldPresentNotification(
                NotificationClientEasyRunner runner, Notification notification) {
            return true;
        }

        @Override
        public void easyRunnerWillLeaveApplication(
                NotificationClientEasyRunner runner, Notification notification) {

        }

        @Override
        public void easyRunnerNotificationCanceled(
                NotificationClientEasyRunner runner, Notification notification) {

        }

    }

}
