/*
 * Extends SilentDelegate with user-facing feedback: a cancelable progress dialog while checking,
 * and an OK alert when no update is found or the check fails. It also notifies a
 * VerboseRunnerDelegate at the start and whenever the check ends without an update. Cancelling the
 * progress dialog sets didCancel, which suppresses the result alerts and the update dialog for the
 * rest of this run. Up-to-date and error outcomes are still recorded through super, but a canceled
 * check that finds an update records nothing.
 */
package com.velvanor.android.updatechecker.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvanor.android.updatechecker.UpdateChecker;
import com.velvanor.android.updatechecker.VersionInfo;

class VerboseDelegate extends SilentDelegate {

	private ResourceUtil resourceUtil;
	private ProgressDialog progressDialog;
	private boolean didCancel;

	public VerboseDelegate(UpdateCheckerEasyRunner easyRunner_) {
		super(easyRunner_);
		resourceUtil = new ResourceUtil(easyRunner_.getContext());
	}
	
	public UpdateCheckerEasyRunner.VerboseRunnerDelegate getEasyRunnerVerboseDelegate() {
		// The cast holds only when the runner's delegate is a VerboseRunnerDelegate or null, as
		// verboseRunner arranges.
		return (UpdateCheckerEasyRunner.VerboseRunnerDelegate) super.getEasyRunnerDelegate();
	}

	@Override
	public void updateCheckerWillStart(final UpdateChecker checker) {
		// present a progress dialog
		progressDialog = ProgressDialog.show(
				getContext(),
				null,
				resourceUtil.getString("checking", "Checking for update..."),
				true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The flag is set before cancelling, so result callbacks arriving after
						// the cancel skip their dialogs.
						didCancel = true;
						checker.cancel();
						UpdateCheckerEasyRunner.VerboseRunnerDelegate verboseDelegate = getEasyRunnerVerboseDelegate();
						if (verboseDelegate != null)
							verboseDelegate.easyRunnerUpdateCheckDidFinishWithoutUpdate(getEasyRunner());
					}
				});
		UpdateCheckerEasyRunner.VerboseRunnerDelegate verboseDelegate = getEasyRunnerVerboseDelegate();
		if (verboseDelegate != null)
			verboseDelegate.easyRunnerUpdateCheckWillStart(getEasyRunner());
		progressDialog.show();
	}
	
	@Override
	public void updateCheckerDidFinish(UpdateChecker checker, VersionInfo versionInfo) {
		// Dismissed first so the progress dialog never sits behind the result or update dialog.
		dismissProgressDialog();
		super.updateCheckerDidFinish(checker, versionInfo);
	}

	@Override
	protected void updateAvailable(VersionInfo versionInfo) {
		if (!didCancel)
			super.updateAvailable(versionInfo);
	}

	@Override
	protected void updateUnavailable() {
		// The up-to-date time is recorded even when the user canceled; only the alert is skipped.
		super.updateUnavailable();
		if (!didCancel)
			alertDialogBuilder()
				.setMessage(resourceUtil.getString("not_available", "No new update found."))
				.show();
	}
	
	@Override
	public void updateCheckerDidFinishWithError(UpdateChecker checker, int code) {
		dismissProgressDialog();
		super.updateCheckerDidFinishWithError(checker, code);
		handleError(code);
	}

	protected void handleError(int errorCode) {
		// Both ERROR_CANCELED and a user cancel skip the alert; the cancel listener has already
		// notified the delegate.
		if (errorCode != UpdateChecker.ERROR_CANCELED && !didCancel)
			alertDialogBuilder()
				.setMessage(resourceUtil.getString("error", "Failed to check for update."))
				.show();
	}

	// utility methods
	
	protected ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	protected void dismissProgressDialog() {
		ProgressDialog progressDialog_ = getProgressDialog();
		if (progressDialog_ != null)
			progressDialog_.dismiss();
	}

	/**
	 * Alerts built here close only through OK, which reports
	 * easyRunnerUpdateCheckDidFinishWithoutUpdate. Both the no-update and the error paths
	 * therefore end with that notification.
	 */
	protected AlertDialog.Builder alertDialogBuilder() {
		final Context context = getContext();
		return new AlertDialog.Builder(context)
			.setCancelable(false)
			.setPositiveButton(resourceUtil.getString("button_ok", "OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpdateCheckerEasyRunner.VerboseRunnerDelegate delegate = getEasyRunnerVerboseDelegate();
					if (delegate != null)
						delegate.easyRunnerUpdateCheckDidFinishWithoutUpdate(getEasyRunner());
				}
			});
	}

}
