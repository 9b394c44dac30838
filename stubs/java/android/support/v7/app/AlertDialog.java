// Stand-in for android.support.v7.app.AlertDialog (not served): the platform android.app.AlertDialog under the support name, with a Builder of the calls the app makes that builds this type.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builder stores a title, a view and up to three buttons and create() applies them to a new
 * platform AlertDialog; unlike the support library, whose AlertDialog extends AppCompatDialog and
 * whose Builder also offers show(), this stub subclasses the platform dialog.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private View mView;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;
		private CharSequence mNeutralText;
		private DialogInterface.OnClickListener mNeutralListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveText = mContext.getText(textId);
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mNegativeText = mContext.getText(textId);
			mNegativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			mNeutralText = mContext.getText(textId);
			mNeutralListener = listener;
			return this;
		}

		/** A dialog with what was set; a button is added only when its text was given. */
		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(mContext);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mView != null) {
				dialog.setView(mView);
			}
			if (mPositiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			if (mNeutralText != null) {
				dialog.setButton(BUTTON_NEUTRAL, mNeutralText, mNeutralListener);
			}
			return dialog;
		}
	}
}
