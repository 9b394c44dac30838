// Stand-in for android.support.v4.app.NotificationManagerCompat (not in support-v4 r7): posts through the platform NotificationManager.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
	private final NotificationManager mNotificationManager;

	private NotificationManagerCompat(Context context) {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotificationManagerCompat from(Context context) {
		return new NotificationManagerCompat(context);
	}

	/** Posts the notification under the id; a later one with the same id replaces it. */
	public void notify(int id, Notification notification) {
		mNotificationManager.notify(id, notification);
	}
}
