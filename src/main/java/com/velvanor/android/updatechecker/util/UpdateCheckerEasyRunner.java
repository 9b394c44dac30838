/*
 * Wires an UpdateChecker run to interval gating through CheckIntervalUtil, a delegate picked by
 * factory method, and the update dialog. The silentRunner and verboseRunner overloads funnel into
 * runner with a builder. On each run, that builder stores the caller's delegate in the runner and
 * creates a SilentDelegate or VerboseDelegate. runIfNeeded consults the stored last-check stats
 * first, while runRegardlessCheckInterval starts a check directly. When an update is found, the
 * delegate calls presentUpdateDialog, whose buttons route back through the runner's delegate.
 */
package com.velvanor.android.updatechecker.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvanor.android.updatechecker.UpdateChecker;
import com.velvanor.android.updatechecker.UpdateCheckerDelegate;
import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.VersionInfo;

public class UpdateCheckerEasyRunner {
	
	/**
	 * Tells easyRunnerShouldOpenUri which button was pressed. In MarketApp style the Update button
	 * carries the detail URI but is still reported as DirectDownload.
	 */
	public enum UriType { DirectDownload, Detail };

	// Runners
	
	public static UpdateCheckerEasyRunner runner(Context context_, UpdateCheckerRequestOptions requestOptions_, UpdateCheckerDelegateBuilder delegateBuilder) {
		return new UpdateCheckerEasyRunner(context_, requestOptions_, delegateBuilder);
	}
	
	public static UpdateCheckerEasyRunner silentRunner(Context context_) {
		return silentRunner(context_, null);
	}
	
	/**
	 * Null request options make the constructor use default options.
	 */
	public static UpdateCheckerEasyRunner silentRunner(Context context_, SilentRunnerDelegate easyRunnerDelegate) {
		return silentRunner(context_, null, null, easyRunnerDelegate);
	}
	
	public static UpdateCheckerEasyRunner silentRunner(Context context_, String packageId, String companyId) {
		return silentRunner(context_, packageId, companyId, null);
	}
	
	public static UpdateCheckerEasyRunner silentRunner(Context context_, String packageId, String companyId, SilentRunnerDelegate easyRunnerDelegate) {
		// packageId and companyId go into fresh request options as given, including nulls.
		return silentRunner(context_, requestOptions(packageId, companyId), easyRunnerDelegate);
	}
	
	public static UpdateCheckerEasyRunner silentRunner(Context context_, final UpdateCheckerRequestOptions requestOptions_, final SilentRunnerDelegate easyRunnerDelegate) {
		return runner(context_, requestOptions_, new UpdateCheckerDelegateBuilder() {
			@Override
			public UpdateCheckerDelegate newDelegate(UpdateCheckerEasyRunner runner) {
				// runner.delegate is set only here, so it stays null until the first run starts.
				// Until then, dialog callbacks act as if no delegate were given.
				runner.delegate = easyRunnerDelegate;
				return new SilentDelegate(runner);
			}									
		});
	}

	public static UpdateCheckerEasyRunner verboseRunner(Context context_) {
		return verboseRunner(context_, null);
	}
	
	public static UpdateCheckerEasyRunner verboseRunner(Context context_, VerboseRunnerDelegate easyRunnerDelegate) {
		return verboseRunner(context_, null, null, easyRunnerDelegate);
	}
	
	public static UpdateCheckerEasyRunner verboseRunner(Context context_, String packageId, String company) {
		return verboseRunner(context_, packageId, company, null);
	}
	
	public static UpdateCheckerEasyRunner verboseRunner(Context context_, String packageId, String company, VerboseRunnerDelegate easyRunnerDelegate) {
		return verboseRunner(context_, requestOptions(packageId, company), easyRunnerDelegate);
	}
	
	// TODO: better naming
	public static UpdateCheckerEasyRunner verboseRunner(Context context_, final UpdateCheckerRequestOptions requestOptions_, final VerboseRunnerDelegate easyRunnerDelegate) {
		return runner(context_, requestOptions_, new UpdateCheckerDelegateBuilder() {
			@Override
			public UpdateCheckerDelegate newDelegate(UpdateCheckerEasyRunner runner) {
				runner.delegate = easyRunnerDelegate;
				return new VerboseDelegate(runner);
			}
		});
	}

	// Utilities

	private static UpdateCheckerRequestOptions requestOptions(String packageId, String company) {
		// The company and package id are set through the options' chained setters.
		return new UpdateCheckerRequestOptions().company(company).packageId(packageId);
	}
	
	// Delegates / callbacks
	
	public static interface UpdateCheckerDelegateBuilder {
		public UpdateCheckerDelegate newDelegate(UpdateCheckerEasyRunner runner);
	}
	
	/**
	 * Lets the caller veto the update dialog, veto opening a URI, and hear that Later was pressed.
	 */
	public static interface SilentRunnerDelegate {
		/** Called just before the update-available dialog is presented. 
		 *  Return value of true (default) indicates that the dialog should be presented. */
		boolean easyRunnerShouldPresentUpdate(UpdateCheckerEasyRunner runner, VersionInfo versionInfo);
		boolean easyRunnerShouldOpenUri(UpdateCheckerEasyRunner runner, Uri uri, UriType type);
		void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner runner);
	}

	/**
	 * Returns true for both vetoes, matching the behavior when no delegate is given; subclass it
	 * to override single hooks.
	 */
	public static class SilentRunnerBaseDelegate implements SilentRunnerDelegate {
		@Override
		public boolean easyRunnerShouldPresentUpdate(UpdateCheckerEasyRunner runner, VersionInfo versionInfo) {
			return true;
		}
		@Override
		public boolean easyRunnerShouldOpenUri(UpdateCheckerEasyRunner runner, Uri uri, UriType type) {
			return true;
		}
		@Override
		public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner runner) { }
	}

	/**
	 * VerboseDelegate casts the runner's delegate to this type, so verbose runners must receive
	 * this interface or null.
	 */
	public static interface VerboseRunnerDelegate extends SilentRunnerDelegate {
		void easyRunnerUpdateCheckWillStart(UpdateCheckerEasyRunner runner);
		void easyRunnerUpdateCheckDidFinishWithoutUpdate(UpdateCheckerEasyRunner runner);
	}
	
	public static class VerboseRunnerBaseDelegate extends SilentRunnerBaseDelegate implements VerboseRunnerDelegate {
		public void easyRunnerUpdateCheckWillStart(UpdateCheckerEasyRunner runner) { }
		public void easyRunnerUpdateCheckDidFinishWithoutUpdate(UpdateCheckerEasyRunner runner) { }
	}

	// UpdateCheckerEasyRunner
	
	private Context context;
	private CheckIntervalUtil checkIntervalUtil;
	private UpdateCheckerRequestOptions requestOptions;
	private UpdateCheckerDelegateBuilder delegateBuilder;
	private SilentRunnerDelegate delegate;
	
	private UpdateCheckerEasyRunner() { }
	
	private UpdateCheckerEasyRunner(Context context_, UpdateCheckerRequestOptions requestOptions_, UpdateCheckerDelegateBuilder delegateBuilder_) {
		context = context_;
		checkIntervalUtil = new CheckIntervalUtil(context);
		// A null argument gets default options; otherwise a new options object is built from the
		// given one.
		requestOptions = (requestOptions_ == null) ? new UpdateCheckerRequestOptions() : new UpdateCheckerRequestOptions(requestOptions_);
		delegateBuilder = delegateBuilder_;
	}
	
	public Context getContext() {
		return context;
	}
	
	public CheckIntervalUtil getCheckIntervalUtil() {
		return checkIntervalUtil;
	}
	
	/* package */ SilentRunnerDelegate getDelegate() {
		return delegate;
	}
	
	public boolean runIfNeeded() {
		// With nothing stored for the current app version, the next-check time is Long.MIN_VALUE
		// plus the interval, so with default intervals a first call runs. A true result means a
		// check was started, not that an update exists.
		if (checkIntervalUtil.shouldCheckNow()) {
			runRegardlessCheckInterval();
			return true;
		} else {
			return false;
		}
	}
	
	public void runRegardlessCheckInterval() {
		// A fresh delegate is built for each run, so per-run state such as VerboseDelegate's
		// cancel flag starts clear.
		new UpdateChecker(context, delegateBuilder.newDelegate(this)).run(requestOptions);
	}
	
	public void presentUpdateDialog(VersionInfo versionInfo) {
		// Uses the runner's context. The overload below takes a separate UI context, which shows
		// the dialog and starts the URI activity.
		presentUpdateDialog(context, versionInfo);
	}
	
	public void presentUpdateDialog(Context uiContext, VersionInfo versionInfo) {
		presentUpdateDialog(uiContext, DialogBuilder.Style.MarketApp, versionInfo);
	}
	
	public void presentUpdateDialog(final Context uiContext, DialogBuilder.Style style, final VersionInfo versionInfo) {
		newDialogToPresentUpdate(uiContext, style, versionInfo).show();
	}

	public Dialog newDialogToPresentUpdate(final Context uiContext, DialogBuilder.Style style, final VersionInfo versionInfo) {
		// Inside the anonymous listener, this would mean the listener, so the runner is captured
		// here.
		final UpdateCheckerEasyRunner runner = this;
		DialogBuilder dialogBuilder = new DialogBuilder(uiContext);
		return dialogBuilder.dialogToPresentUpdate(style, versionInfo, new DialogBuilder.OnClickListener() {
			@Override
			public void onClickLater() {
				// Later only notifies the delegate; the interval was already recorded by
				// SilentDelegate before the dialog appeared.
				if (delegate != null) {
					delegate.easyRunnerUpdateCanceled(runner);
				}
			}
			@Override
			public void onClickUpdate(Uri updateUri) {
				openUri(uiContext, updateUri, UriType.DirectDownload);
			}
			@Override
			public void onClickDetail(Uri detailUri) {
				openUri(uiContext, detailUri, UriType.Detail);
			}
		});
	}
	
	private void openUri(Context uiContext, Uri uri, UriType type) {
		// Opens the URI with ACTION_VIEW from uiContext unless the delegate returns false.
		if (delegate == null || delegate.easyRunnerShouldOpenUri(this, uri, type))
			uiContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

}
