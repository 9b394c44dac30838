/*
 * Runs a silent update check and a pull-notification fetch, using the options given, else the
 * stored defaults, else an empty Options. Neither flow shows its dialog directly. Each delegate
 * pushes a Runnable onto one shared RunnableSerializer, so an update dialog and a notification
 * dialog run one at a time. The next one starts only when a delegate callback passes its own
 * Runnable to next().
 */
package com.velvanor.android.app;

import android.content.Context;
import android.net.Uri;

import com.velvanor.android.pullnotification.Notification;
import com.velvanor.android.pullnotification.RequestAttributes;
import com.velvanor.android.pullnotification.util.NotificationClientEasyRunner;
import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner;

public class PullNotificationManager {

    public static class Options {
        private String packageId;
        private String companyId;
        private UpdateCheckerRequestOptions updateCheckerRequestOptions;
        private RequestAttributes pullNotificationRequestAttributes;

        public Options() {
        }

        /**
         * A shallow copy: the nested option objects are shared with the source, unlike the setters
         * below, which store new instances.
         */
        public Options(Options options) {
            packageId = options.packageId;
            companyId = options.companyId;
            updateCheckerRequestOptions = options.updateCheckerRequestOptions;
            pullNotificationRequestAttributes = options.pullNotificationRequestAttributes;
        }

        public Options packageId(String packageId) {
            this.packageId = packageId;
            return this;
        }

        public Options companyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        public Options updateCheckerRequestOptions(UpdateCheckerRequestOptions options) {
            // A new instance is stored, so later changes to the caller's object are not seen; null
            // clears it, and the package and company ids are used instead.
            this.updateCheckerRequestOptions = (options == null) ? null : new UpdateCheckerRequestOptions(options);
            return this;
        }

        public Options pullNotificationRequestAttributes(RequestAttributes attributes) {
            this.pullNotificationRequestAttributes = (attributes == null) ? null : new RequestAttributes(attributes);
            return this;
        }
    }

    private Options defaultOptions;

    /**
     * Shared by both flows so that their dialogs are serialized against each other.
     */
    private RunnableSerializer runnableSerializer = new RunnableSerializer();

    public PullNotificationManager() {
    }

    public RunnableSerializer getRunnableSerializer() {
        return runnableSerializer;
    }

    public void checkForUpdate(final Context context) {
        checkForUpdate(context, null);
    }
    public void checkForUpdate(Context context, Options options) {
        if (options == null) {
            // Explicit options come first, then the defaults, then an empty Options with null ids.
            options = getDefaultOptions();
        }

        if (options == null) {
            options = new Options();
        }

        final UpdateCheckerEasyRunner.SilentRunnerDelegate delegate = new UpdateCheckerEasyRunner.SilentRunnerDelegate() {
            // Holds the Runnable this delegate pushed, so the end callback releases that one;
            // next() throws IllegalArgumentException if it is not the serializer's current
            // Runnable.
            private Runnable runnable;

            @Override
            public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner easyRunner) {
                runnableSerializer.next(runnable);
            }

            @Override
            public boolean easyRunnerShouldPresentUpdate(final UpdateCheckerEasyRunner easyRunner, final VersionInfo versionInfo) {
                // Queues the dialog and returns false; this Runnable shows the dialog when the
                // serializer reaches it.
                runnableSerializer.push(runnable = new Runnable() {
                    public void run() {
                        easyRunner.presentUpdateDialog(versionInfo);
                    }
                });

                return false;
            }

            @Override
            public boolean easyRunnerShouldOpenUri(UpdateCheckerEasyRunner easyRunner, final Uri uri, UpdateCheckerEasyRunner.UriType uriType) {
                // Opening a link counts as the end of the current dialog, so the serializer moves
                // on to the next queued item.
                runnableSerializer.next(runnable);
                return true;
            }
        };

        // Full request options take priority over the separate package and company ids.
        if (options.updateCheckerRequestOptions != null) {
            UpdateCheckerEasyRunner.silentRunner(context, options.updateCheckerRequestOptions, delegate).runIfNeeded();
        } else {
            UpdateCheckerEasyRunner.silentRunner(context, options.packageId, options.companyId, delegate).runIfNeeded();
        }
    }

    public void pullNotification(final Context context) {
        pullNotification(context, null);
    }
    public void pullNotification(final Context context, Options options) {
        if (options == null) {
            options = getDefaultOptions();
        }

        if (options == null) {
            options = new Options();
        }

        NotificationClientEasyRunner runner = null;
        NotificationClientEasyRunner.Delegate delegate = new NotificationClientEasyRunner.Delegate() {
            private Runnable runnable;

            @Override
            public void easyRunnerWillLeaveApplication(NotificationClientEasyRunner easyRunner, Notification notification) {
                // Leaving the application and cancelling both end the current dialog and release
                // the serializer.
                runnableSerializer.next(runnable);
            }

            @Override
            public boolean easyRunnerShouldPresentNotification(final NotificationClientEasyRunner easyRunner, final Notification noti) {
                runnableSerializer.push(runnable = new Runnable() {
                    public void run() {
                        // Uses the context passed to pullNotification, and marks the notification
                        // as shown only after show() is called.
                        easyRunner.newDialogToPresentNotification(context, noti).show();
                        easyRunner.notificationShown(noti);
                    }
                });
                return false;
            }

            @Override
            public void easyRunnerNotificationCanceled(NotificationClientEasyRunner easyRunner, Notification notification) {
                runnableSerializer.next(runnable);
            }
        };

        if (options.pullNotificationRequestAttributes != null) {
            runner = NotificationClientEasyRunner.runner(context, options.pullNotificationRequestAttributes, delegate);
        } else {
            runner = NotificationClientEasyRunner.runner(context, options.packageId, options.companyId, delegate);
        }

        runner.run();
    }

    public Options getDefaultOptions() {
        return this.defaultOptions;
    }

    public void setDefaultOptions(Options options) {
        this.defaultOptions = options;
    }
}
