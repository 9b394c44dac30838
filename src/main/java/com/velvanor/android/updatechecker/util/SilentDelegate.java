package com.velvanor.android.updatechecker.util;

import android.content.Context;
import android.net.NetworkInfo;

import com.velvanor.android.updatechecker.UpdateChecker;
import com.velvanor.android.updatechecker.UpdateCheckerDelegate;
import com.velvanor.android.updatechecker.VersionInfo;

/**
 * Handles UpdateChecker callbacks without progress or result UI. It records each outcome in the
 * runner's CheckIntervalUtil and shows the update dialog only when a new version is found. The
 * outcome picks the stored status: STATUS_LATER after an available update, STATUS_UP_TO_DATE
 * otherwise, and STATUS_FAILED on error. That status sets how long runIfNeeded waits next time.
 * VerboseDelegate overrides the protected hooks to add dialogs.
 */
class SilentDelegate implements UpdateCheckerDelegate {
	
	private UpdateCheckerEasyRunner easyRunner;
	private CheckIntervalUtil checkIntervalUtil;

	private SilentDelegate() { }

	public SilentDelegate(UpdateCheckerEasyRunner easyRunner_) {
		easyRunner = easyRunner_;
		// Cached once here; the null checks below guard each recording step.
		checkIntervalUtil = easyRunner_.getCheckIntervalUtil();
	}
	
	protected CheckIntervalUtil getCheckIntervalUtil() {
		return easyRunner.getCheckIntervalUtil();
	}
	
	protected Context getContext() {
		return easyRunner.getContext();
	}
	
	protected UpdateCheckerEasyRunner getEasyRunner() {
		return easyRunner;
	}
	
	protected UpdateCheckerEasyRunner.SilentRunnerDelegate getEasyRunnerDelegate() {
		return easyRunner.getDelegate();
	}

	@Override
	public boolean updateCheckerShouldStartWithNetworkStatus(
			UpdateChecker checker, NetworkInfo status) {
		// The check starts only while the reported network is connected.
		return status.isConnected();
	}

	@Override
	public void updateCheckerWillStart(UpdateChecker checker) { }

	@Override
	public void updateCheckerDidFinish(UpdateChecker checker, VersionInfo versionInfo) {
		if (versionInfo.isUpdateAvailable())
			updateAvailable(versionInfo);
		else
			updateUnavailable();
	}
	
	protected void updateAvailable(VersionInfo versionInfo) {
		// STATUS_LATER is stored before the dialog appears, so its longer default interval (seven
		// days) applies whatever the user presses.
		if (checkIntervalUtil != null)
			checkIntervalUtil.updateLastCheckTime(CheckIntervalUtil.STATUS_LATER);
		// A missing runner delegate means the dialog is shown. The dialog uses the runner's own
		// context.
		if (
				getEasyRunnerDelegate() == null ||
				getEasyRunnerDelegate().easyRunnerShouldPresentUpdate(easyRunner, versionInfo))
			easyRunner.presentUpdateDialog(versionInfo);
	}
	
	protected void updateUnavailable() {
		if (checkIntervalUtil != null)
			checkIntervalUtil.updateLastCheckTime(CheckIntervalUtil.STATUS_UP_TO_DATE);
	}

	@Override
	public void updateCheckerDidFinishWithError(UpdateChecker checker, int code) {
		if (checkIntervalUtil != null)
			checkIntervalUtil.updateLastCheckTime(CheckIntervalUtil.STATUS_FAILED);
	}

}
