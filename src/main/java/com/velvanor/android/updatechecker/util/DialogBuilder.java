/*
 * Builds a non-cancelable AlertDialog that announces an available version and has up to three
 * buttons, each forwarding its click to a caller-supplied OnClickListener. The message comes from
 * the VersionInfo or, when that is empty, from a localized format string filled with the version
 * name. The Style decides which URIs back the Update and Detail buttons. Buttons are first
 * collected into a three-slot array, and each slot then becomes the negative, positive or neutral
 * button.
 */
package com.velvanor.android.updatechecker.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.velvanor.android.updatechecker.VersionInfo;

public class DialogBuilder {
	
	public interface OnClickListener {
		void onClickLater();
		void onClickUpdate(Uri updateUri);
		void onClickDetail(Uri detailUri);
	}

	private Context context;
	private ResourceUtil resourceUtil;
	
	private DialogBuilder() { }
	
	public DialogBuilder(Context context_) {
		context = context_;
		resourceUtil = new ResourceUtil(context);
	}

	/**
	 * MarketApp style, so only Later and an Update button backed by the detail URI can appear.
	 */
	public Dialog dialogToPresentUpdate(VersionInfo versionInfo, OnClickListener listener) {
		return dialogToPresentUpdate(Style.MarketApp, versionInfo, listener);
	}

	public enum Style { MarketApp, NoraApp } // TODO: better naming

	/**
	 * Holds a label and its handler until the slot loop below installs them on the builder.
	 */
	static class ButtonSpec {
		private ButtonSpec(CharSequence text_, DialogInterface.OnClickListener onClickListener_) {
			super();
			text = text_;
			onClickListener = onClickListener_;
		}
		CharSequence text;
		DialogInterface.OnClickListener onClickListener;
	}
	
	public Dialog dialogToPresentUpdate(Style style, final VersionInfo versionInfo, final OnClickListener listener) {
		String message = versionInfo.getMessage();
		if (TextUtils.isEmpty(message))
			message = String.format(context.getResources().getConfiguration().locale,
					resourceUtil.getString("available", "Version %s is available!"), versionInfo.getVersionName());
		// Because the dialog is not cancelable, back presses do not close it and the user has to
		// press one of its buttons.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setCancelable(false).setMessage(message);

		ButtonSpec[] buttonSpecs = new ButtonSpec[3]; // TODO: magic number
		buttonSpecs[0] =
				new ButtonSpec(resourceUtil.getString("button_later", "Later"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickLater();
					}
				});
		Uri update, detail;
		switch (style) {
		case MarketApp:
			// In MarketApp style the Update button opens the detail URI, and no Detail button is
			// offered.
			update = versionInfo.getDetailUri();
			detail = null;
			break;

		case NoraApp:
			update = versionInfo.getDownloadUri();
			detail = versionInfo.getDetailUri();
			break;

		default:
			assert false;
			update = detail = null;
		}
		
		// add buttons
		int index = 1; // TODO magic number
		if (update != null) {
			// The captured value must be final for the anonymous listener, and the switch-assigned
			// update is not.
			final Uri uri = update;
			index++;
			buttonSpecs[1] = // TODO: magic number
					new ButtonSpec(resourceUtil.getString("button_update", "Update"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.onClickUpdate(uri);
						}
					});
		}
		if (detail != null) {
			final Uri uri = detail;
			// Detail goes to slot 2 (neutral) when Update exists and to slot 1 (positive)
			// otherwise. For example, NoraApp with a null download URI gives Later plus a positive
			// Detail button.
			buttonSpecs[index++] =
					new ButtonSpec(resourceUtil.getString("button_detail", "Detail"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.onClickDetail(uri);
						}
					});
		}
		
		// build dialog
		for (int i = 0; i < buttonSpecs.length; i++) {
			ButtonSpec s = buttonSpecs[i];
			// Unused slots are skipped, so MarketApp with a null detail URI shows only Later.
			if (s == null)
				continue;

			// TODO: magic numbers
			switch (i) {
			case 0:
				alertDialogBuilder.setNegativeButton(s.text, s.onClickListener);
				break;
				
			case 1:
				alertDialogBuilder.setPositiveButton(s.text, s.onClickListener);
				break;
				
			case 2:
				alertDialogBuilder.setNeutralButton(s.text, s.onClickListener);
				break;
			}
		}
		
		return alertDialogBuilder.create();
	}

}
