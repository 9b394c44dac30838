/*
 * Builds a Toast from settings gathered through chained setters, then assembled in create(): an
 * icon selects a custom inflated layout, a message alone selects the stock text toast. The
 * makeSuccessToast and makeErrorToast shortcuts fill every setting and call create(). Settings
 * live in fields, so they carry over to later create() calls on the same builder.
 */
package my.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppResources;

public class ToastBuilder {

	private Context mContext;

	/**
	 * -1 marks a setting as unset; create() treats icon ids of 0 or below and negative gravity as
	 * absent.
	 */
	private int mIconId = -1;
	private String mMessage;
	private int mGravity = -1;
	private int mXOffset = -1;
	private int mYOffset = -1;
	private int mDuration = -1;

	public ToastBuilder(Context context) {
		mContext = context;
	}

	public ToastBuilder setIcon(int iconId) {
		mIconId = iconId;
		return this;
	}

	public ToastBuilder setMessage(int string) {
		mMessage = mContext.getString(string);
		return this;
	}

	public ToastBuilder setMessage(String string) {
		mMessage = string;
		return this;
	}

	public ToastBuilder setDuration(int duration) {
		mDuration = duration;
		return this;
	}

	public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
		mGravity = gravity;
		mXOffset = xOffset;
		mYOffset = yOffset;
		return this;
	}

	public Toast makeSuccessToast(String message, int duration) {
		// This overwrites the builder's fields, so a later plain create() still shows the success
		// icon, message and centering.
		return setIcon(AppResources.drawable.ic_toast_success).setMessage(message).setDuration(duration).setGravity(Gravity.CENTER, 0, 0).create();
	}

	public Toast makeSuccessToast(int stringId, int duration) {
		return makeSuccessToast(mContext.getString(stringId), duration);
	}

	public Toast makeErrorToast(String message, int duration) {
		return setIcon(AppResources.drawable.ic_toast_error).setMessage(message).setDuration(duration).setGravity(Gravity.CENTER, 0, 0).create();
	}

	public Toast makeErrorToast(int stringId, int duration) {
		return makeErrorToast(mContext.getString(stringId), duration);
	}

	public Toast create() {
		Toast toast = new Toast(mContext);
		// With an icon, the message is placed in the layout's text view; a null message just
		// leaves that text empty.
		if (mIconId > 0) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(AppResources.layout.toast_image, null);
			((ImageView) view.findViewById(AppResources.id.iconImage)).setImageResource(mIconId);
			((TextView) view.findViewById(AppResources.id.messageText)).setText(mMessage);
			toast.setView(view);
		} else if (mMessage != null) {
			// makeText's short duration is provisional; the duration check below overrides it.
			toast = Toast.makeText(mContext, mMessage, Toast.LENGTH_SHORT);
		}
		// Only LENGTH_SHORT and LENGTH_LONG are honored; any other value, including the unset -1,
		// falls back to short.
		if (mDuration == Toast.LENGTH_SHORT) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else if (mDuration == Toast.LENGTH_LONG) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		// Gravity applies only when setGravity was called with a non-negative value, so an unset
		// -1 keeps the platform's default position.
		if (mGravity >= 0) {
			toast.setGravity(mGravity, mXOffset, mYOffset);
		}
		return toast;
	}
}
