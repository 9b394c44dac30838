/*
 * Runs an update check and a notification pull, and shows any resulting dialogs one at a time.
 * Each delegate callback that wants a dialog queues a task on the shared RunnableSerializer
 * instead of presenting at once. The slot is released by next() when a dialog is canceled, a URI
 * is opened, the app is left, or showing fails.
 */
package my.util;

import android.content.Context;
import android.net.Uri;

import com.velvanor.android.pullnotification.Notification;
import com.velvanor.android.pullnotification.util.NotificationClientEasyRunner;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner;

import common.dbgutil.Loj;

import java.util.ArrayList;

public class PullNotificationManager {

	public void checkForUpdate(final Context context) {
		UpdateCheckerEasyRunner
				.silentRunner(
						context,
						new UpdateCheckerEasyRunner.SilentRunnerDelegate() {

							@Override
							public boolean easyRunnerShouldPresentUpdate(
									final UpdateCheckerEasyRunner runner,
									final VersionInfo info) {
								// If another dialog is showing, this task waits in the queue until
								// that dialog releases the slot.
								runnableSerializer.push(new Runnable() {

									@Override
									public void run() {
										try {
											runner.presentUpdateDialog(info);
										} catch (Exception e) {
											Loj.d(
													"checkForUpdate::presentUpdateDialog",
													e.toString());
											// The dialog never appeared, so the slot is released
											// here or the queue would stall.
											runnableSerializer.next();
										}
									}
								});
								// Returns false after queuing, since presentation happens through
								// the queued task.
								return false;
							}

							@Override
							public void easyRunnerUpdateCanceled(
									UpdateCheckerEasyRunner runner) {
								runnableSerializer.next();
							}

							@Override
							public boolean easyRunnerShouldOpenUri(
									UpdateCheckerEasyRunner runner, Uri uri,
									UpdateCheckerEasyRunner.UriType uriType) {
								runnableSerializer.next();
								return true;
							}
						}).runIfNeeded();
	}

	public void pullNotification(final Context context) {
		NotificationClientEasyRunner
				.runner(context,
						new NotificationClientEasyRunner.Delegate() {

							@Override
							public boolean easyRunnerShouldPresentNotification(
									final NotificationClientEasyRunner runner,
									final Notification noti) {
								runnableSerializer.push(new Runnable() {

									@Override
									public void run() {
										try {
											runner.newDialogToPresentNotification(
													context, noti).show();
										} catch (Exception e) {
											Loj.d(
													"pullNotification::show",
													e.toString());
											runnableSerializer.next();
										}
										// Runs even when showing threw, so the notification is
										// marked shown in either case.
										runner.notificationShown(noti);
									}
								});
								return false;
							}

							@Override
							public void easyRunnerNotificationCanceled(
									NotificationClientEasyRunner runner,
									Notification notification) {
								runnableSerializer.next();
							}

							@Override
							public void easyRunnerWillLeaveApplication(
									NotificationClientEasyRunner runner,
									Notification notification) {
								runnableSerializer.next();
							}
						}).run();
	}

	private RunnableSerializer runnableSerializer = new RunnableSerializer();

	/**
	 * Runs queued tasks strictly one after another: a task keeps the slot until next() is called.
	 * For example, push(A) runs A at once; push(B) only queues B; next() clears A and runs B.
	 */
	static class RunnableSerializer {
		Runnable currentRunnable;
		ArrayList<Runnable> queue = new ArrayList<Runnable>();

		private RunnableSerializer() {
		}

		public void push(Runnable runnable) {
			queue.add(runnable);
			kick();
		}

		public synchronized void next() {
			currentRunnable = null;
			kick();
		}

		private synchronized void kick() {
			if (currentRunnable == null && queue.isEmpty() == false) {
				currentRunnable = queue.remove(0);
				// The task runs synchronously on the caller's thread while holding this object's
				// lock.
				currentRunnable.run();
			}
		}
	}

}
