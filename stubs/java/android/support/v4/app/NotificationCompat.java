// Stand-in for android.support.v4.app.NotificationCompat (r7 has only Builder.getNotification(), no build()/setStyle/BigPictureStyle): shadows r7's class with what the push code calls, over the platform Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;

		/** No channel: the app is of the API 23 era (target SDK below 26). */
		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			mBuilder.setTicker(tickerText);
			return this;
		}

		public Builder setWhen(long when) {
			mBuilder.setWhen(when);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			mBuilder.setLargeIcon(icon);
			return this;
		}

		public Builder setStyle(Style style) {
			mBuilder.setStyle(style == null ? null : style.mPlatformStyle);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}

	/** An expanded layout applied with {@link Builder#setStyle}. */
	public abstract static class Style {
		final Notification.Style mPlatformStyle;

		Style(Notification.Style platformStyle) {
			mPlatformStyle = platformStyle;
		}
	}

	/** Expanded layout showing a large picture. */
	public static class BigPictureStyle extends Style {
		private final Notification.BigPictureStyle mStyle;

		public BigPictureStyle() {
			this(new Notification.BigPictureStyle());
		}

		private BigPictureStyle(Notification.BigPictureStyle style) {
			super(style);
			mStyle = style;
		}

		public BigPictureStyle bigPicture(Bitmap b) {
			mStyle.bigPicture(b);
			return this;
		}

		public BigPictureStyle setBigContentTitle(CharSequence title) {
			mStyle.setBigContentTitle(title);
			return this;
		}

		public BigPictureStyle setSummaryText(CharSequence cs) {
			mStyle.setSummaryText(cs);
			return this;
		}
	}
}
