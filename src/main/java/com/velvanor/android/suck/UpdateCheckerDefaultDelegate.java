/*
 * Supplies the user interface for one update check. updateCheckerWillStart stores a progress
 * dialog in a field that both completion callbacks dismiss, so it must run before them, as
 * UpdateChecker.run() ensures. The result becomes an "update available" dialog with Update, Later
 * and optional Detail buttons, an optional "no update" dialog, or a failure dialog that a cancel
 * does not show. Texts come from string resources found by key, with built-in English defaults.
 */
package com.velvanor.android.suck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

/**
 * Shows a progress dialog during the check and alert dialogs for the result, using string
 * resources prefixed "com_velvanor_UpdateChecker_" when present.
 */
public class UpdateCheckerDefaultDelegate implements UpdateCheckerDelegate {

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * The one-argument constructor sets this to true.
     */
    private boolean showsUpdateUnavailable;

    private UpdateCheckerDefaultDelegate() {}

    public UpdateCheckerDefaultDelegate(Context context) {
        this(context, true);
    }

    public UpdateCheckerDefaultDelegate(Context context, boolean showsUpdateUnavailable) {
        this.context = context;
        this.showsUpdateUnavailable = showsUpdateUnavailable;
    }

    public Context getContext() {
        return context;
    }

    public void setShowsUpdateUnavailable(boolean showsUpdateUnavailable) {
        this.showsUpdateUnavailable = showsUpdateUnavailable;
    }

    public boolean isShowsUpdateUnavailable() {
        return showsUpdateUnavailable;
    }

    @Override
    public boolean updateCheckerShouldStartWithNetworkStatus(
            UpdateChecker updateChecker, NetworkInfo networkInfo) {
        // Starts only when the active network is connected.
        return networkInfo.isConnected();
    }

    @Override
    public void updateCheckerWillStart(final UpdateChecker uc) {
        // The dialog is indeterminate and cancelable; canceling it calls uc.cancel(), which ends
        // the check with ERROR_CANCELED and so with no error dialog.
        progressDialog = ProgressDialog.show(context,
                null, getString("checking", "Checking for update..."),
                true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        uc.cancel();
                    }
                });
    }

    @Override
    public void updateCheckerDidFinish(UpdateChecker updateChecker, UpdateChecker.UpdateInfo updateInfo) {
        dismissProgressDialog();
        if (updateInfo.isUpdateAvailable()) {
            updateAvailable(updateInfo);
        } else {
            updateUnavailable();
        }
    }

    /**
     * The message is formatted with the device's configured locale, the version name filling the
     * "%s" of the default text or of a resource that supplies one.
     */
    protected void updateAvailable(final UpdateChecker.UpdateInfo updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
            .setCancelable(false)
            .setMessage(String.format(context.getResources().getConfiguration().locale,
                            getString("available", "Version %s is available!"), updateInfo.getVersionName()))
            .setPositiveButton(getString("button_update", "Update"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    openUri(updateInfo.getUpdateUri());
                }
            })
            .setNegativeButton(getString("button_later", "Later"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Do nothing.
                }
            });
        // The Detail button appears only when the document supplies a detailUri.
        if (updateInfo.getDetailUri() != null) {
            builder.setNeutralButton(getString("button_detail", "Detail"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    openUri(updateInfo.getDetailUri());
                }
            });
        }
        builder.show();
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an Activity for startActivity to
     * succeed.
     */
    protected void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }

    /**
     * With showsUpdateUnavailable false the check ends silently once the progress dialog is gone.
     */
    protected void updateUnavailable() {
        if (showsUpdateUnavailable) {
            alertDialogBuilder()
                .setMessage(getString("not_available", "No new update found."))
                .show();
        }
    }

    @Override
    public void updateCheckerDidFinishWithError(UpdateChecker updateChecker, int errorCode) {
        dismissProgressDialog();
        handleError(errorCode);
    }

    protected void handleError(int errorCode) {
        // ERROR_CANCELED, from canceling the progress dialog or calling cancel(), shows nothing;
        // every other code shows the same generic failure text.
        if (errorCode != UpdateChecker.ERROR_CANCELED) {
            alertDialogBuilder()
                .setMessage(getString("error", "Failed to check for update."))
                .show();
        }
    }

    protected ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    protected void dismissProgressDialog() {
        // getProgressDialog() is null until updateCheckerWillStart has run, which UpdateChecker
        // calls before starting the task.
        getProgressDialog().dismiss();
    }

    /**
     * Base for the single-button "no update" and error dialogs, which close only through OK
     * because cancelable is false.
     */
    protected AlertDialog.Builder alertDialogBuilder() {
        return new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setPositiveButton(getString("button_ok", "OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Do nothing
                    }
                });
    }

    private int getStringResourceId(String key) {
        // Returns 0 when the app has no string resource with the full key.
        return context.getResources().getIdentifier(makeFullkey(key), "string", context.getPackageName());
    }

    private String makeFullkey(String key) {
        return "com_velvanor_UpdateChecker_" + key;
    }

    /**
     * The fallback is the full resource name itself, so "checking" falls back to
     * "com_velvanor_UpdateChecker_checking".
     */
    protected String getString(String key) {
        return getString(key, makeFullkey(key));
    }

    /**
     * A missing resource gives id 0, context.getString(0) then throws Resources.NotFoundException,
     * and defaultString is returned; "available" without a resource yields "Version %s is
     * available!".
     */
    protected String getString(String key, String defaultString) {
        String r = defaultString;
        try {
            r = context.getString(getStringResourceId(key));
        } catch (Resources.NotFoundException x) {
            // not found resource
        } catch (Exception x) {
            Log.w(UpdateChecker.TAG, x);
        }
        return r;
    }

}
