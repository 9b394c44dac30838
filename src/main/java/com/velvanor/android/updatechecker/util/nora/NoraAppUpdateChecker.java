/*
 * Runs an update check and, when a newer version is offered, shows an update dialog whose Detail
 * and Download actions open a page or download an APK into the app's external Downloads folder and
 * then launch it with a view intent. Both public checkForUpdate overloads funnel into one private
 * method that builds an EasyRunnerDelegate, which receives the runner's callbacks and schedules
 * dialog display through a RunnableSerializer. Cancel, no-update and URI-open outcomes call
 * serializer.next with the stored runnable so the next queued task can run. A Delegate lets
 * callers adjust the dialog spec and supply a FileDownloader, with SimpleFileDownloaderImpl used
 * when it returns null.
 */
package com.velvanor.android.updatechecker.util.nora;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.velvanor.android.app.RunnableSerializer;
import com.velvanor.android.updatechecker.UpdateCheckerRequestOptions;
import com.velvanor.android.updatechecker.VersionInfo;
import com.velvanor.android.updatechecker.util.DialogBuilder;
import com.velvanor.android.updatechecker.util.UpdateCheckerEasyRunner;
import com.velvanor.essentials.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class NoraAppUpdateChecker {
    /**
     * Set as the type of the file URI so the view intent resolves to an app that handles APK
     * files.
     */
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * A null delegate is replaced by NullDelegate, so later calls on delegate need no null check.
     */
    public NoraAppUpdateChecker(Delegate delegate) {
        if (delegate != null) this.delegate = delegate;
        else this.delegate = new NullDelegate();
    }

    /**
     * Opens a URI on behalf of the update dialog; implementations must call completion when done,
     * because callers use it to advance the serializer queue.
     */
    public static interface UriOpener {
        void openUri(Uri uri, Runnable completion);
    }

    public static interface Delegate {
        // Use prepareUpdateDialog to configure Update dialog.

        void prepareUpdateDialog(NoraAppUpdateChecker sender, DialogSpec dialogSpec, VersionInfo versionInfo);

        /**
         * Returning null makes the checker fall back to SimpleFileDownloaderImpl.
         */
        FileDownloader getFileDownloader(NoraAppUpdateChecker sender, Uri uri, VersionInfo versionInfo);
    }

    /**
     * Created fresh for each presented update with defaults set by EasyRunnerDelegate, then handed
     * to Delegate.prepareUpdateDialog, which may change it before the dialog is built.
     */
    public static class DialogSpec {
        // Dialog will be dismissed when `Detail' button is clicked if set to true.
        public boolean shouldDismissDialogOnClickDetail;

        // If `detailUriOpener' is set, URI opening will be replaced by this object.
        public UriOpener detailUriOpener;
        /**
         * If non-null, replaces the built-in download to external storage and receives the
         * completion that advances the serializer.
         */
        public UriOpener downloadUriOpener;
    }

    /**
     * Leaves the dialog spec untouched and supplies no downloader, so every default applies.
     */
    public static class NullDelegate implements Delegate {
        @Override
        public void prepareUpdateDialog(NoraAppUpdateChecker sender, DialogSpec dialogSpec, VersionInfo versionInfo) {
            // nop
        }

        @Override
        public FileDownloader getFileDownloader(NoraAppUpdateChecker sender, Uri uri, VersionInfo versionInfo) {
            return null;
        }
    }

    private Delegate delegate;

    /**
     * Builds a verbose runner from package and company ids, then follows the shared flow.
     */
    public void checkForUpdate(final Context context, RunnableSerializer serializer, final String packageId, final String companyId, boolean forceCheck) {
        checkForUpdate(context, serializer, forceCheck, new CreateRunner() {
            @Override
            public UpdateCheckerEasyRunner createRunner(EasyRunnerDelegate delegate) {
                return UpdateCheckerEasyRunner.verboseRunner(context, packageId, companyId, delegate);
            }
        });
    }

    /**
     * Same flow, with the runner built from request options.
     */
    public void checkForUpdate(final Context context, RunnableSerializer serializer, final UpdateCheckerRequestOptions requestOptions, boolean forceCheck) {
        checkForUpdate(context, serializer, forceCheck, new CreateRunner() {
            @Override
            public UpdateCheckerEasyRunner createRunner(EasyRunnerDelegate delegate) {
                return UpdateCheckerEasyRunner.verboseRunner(context, requestOptions, delegate);
            }
        });
    }

    /**
     * With forceCheck, the check itself is queued on the serializer and ignores the check
     * interval; its runnable is stored in the delegate so later callbacks can pass it to next and
     * so the update dialog is shown inside this task instead of being queued again. Without
     * forceCheck the runner is started at once through runIfNeeded, and any dialog it produces is
     * queued as its own task.
     */
    private void checkForUpdate(final Context context, RunnableSerializer serializerIn, final boolean forceCheck, CreateRunner createRunner) {
        // Without a caller's serializer a private one is created, so ordering then covers only
        // this call.
        final RunnableSerializer serializer = ( serializerIn != null ? serializerIn : new RunnableSerializer() );
        EasyRunnerDelegate delegate = new EasyRunnerDelegate(this, serializer);

        if ( forceCheck ) {
            final UpdateCheckerEasyRunner runner = createRunner.createRunner(delegate);

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    runner.runRegardlessCheckInterval();
                }
            };

            // Stored before push so the runner's callbacks find it when they call next.
            delegate.runnable = runnable;
            serializer.push(runnable);
        } else {
            UpdateCheckerEasyRunner runner = createRunner.createRunner(delegate);
            runner.runIfNeeded();
        }
    }

    /**
     * Resolves the target file, then uses the delegate's downloader or the built-in HTTP one; when
     * no external files directory exists, the error dialog is shown instead.
     */
    private void startDownload(Context context, Uri uri, VersionInfo versionInfo, Runnable completion) {
        final File filePath = getDownloadFilePath(context, uri, versionInfo);
        if (filePath != null) {
            FileDownloader fileDownloader = delegate.getFileDownloader(this, uri, versionInfo);
            if (fileDownloader == null) {
                fileDownloader = new SimpleFileDownloaderImpl();
            }
            startDownload(fileDownloader, context, uri, filePath, completion);
        } else {
            showFailureDialog(context, true, completion);
        }
    }

    /**
     * Opens the output file, starts the download, then sets up and shows a progress dialog that
     * can only be left through its Cancel button or the listener callbacks. Finish runs completion
     * directly, failure runs it when the error dialog is dismissed, and Cancel runs it after
     * stopping the transfer.
     */
    private void startDownload(final FileDownloader fileDownloader, final Context context, final Uri uri, final File outputPath, final Runnable completion) {
        FileOutputStream stream;
        try {
            // The stream is opened without append, so an older file with the same name is
            // overwritten; failure here shows the error dialog posted to the main looper.
            stream = new FileOutputStream(outputPath);
        } catch (FileNotFoundException e) {
            showFailureDialog(context, true, completion);
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.UpdateCheckerEx_preparing));
        // Progress is set as a percentage from 0 to 100.
        progressDialog.setMax(100);

        final FileDownloader.Cancellable cancellable = fileDownloader.download(uri, stream, new FileDownloader.StateListener() {
            // Index of the last 4096-byte chunk shown; starting at -1 lets the initial 0-byte
            // report through.
            private long prevChunk = -1;

            @Override
            public void onProgress(long completed, long outOf) {
                // completed: [bytes]
                // outOf: [bytes]

                final long currentChunk = completed / 4096;

                // The dialog updates only when completed enters a new 4096-byte chunk, which
                // limits UI work: after the report at 0 bytes (chunk 0), a report at 1000 bytes is
                // skipped, and one at 4096 bytes (chunk 1) is shown.
                if ( prevChunk < currentChunk ) {
                    prevChunk = currentChunk;

                    final String format;

                    // A non-positive outOf, as for an unknown content length, takes the
                    // byte-count-only message and avoids dividing by zero.
                    if ( outOf > 0 ) {
                        // Multiplying before dividing keeps integer precision, e.g. 3000000 of
                        // 12000000 bytes gives 25.
                        final long percent = (100L * completed) / outOf;
                        progressDialog.setProgress((int)percent);
                        format = context.getString(R.string.UpdateCheckerEx_progress_determinate, percent, completed, outOf);
                    } else {
                        format = context.getString(R.string.UpdateCheckerEx_progress_indeterminate, completed);
                    }

                    progressDialog.setMessage(format);
                }
            }

            @Override
            public void onFinish() {
                // The downloaded file is handed to the installer before the progress dialog closes
                // and completion runs.
                startInstall(context, outputPath);

                if ( progressDialog.isShowing() ) progressDialog.dismiss();

                completion.run();
            }

            @Override
            public void onFailure() {
                if ( progressDialog.isShowing() ) progressDialog.dismiss();
                // Passing false shows the error dialog on the current thread instead of posting
                // it.
                showFailureDialog(context, false, completion);
            }
        });
        // The button is added after the download starts because its handler needs the returned
        // cancellable; it stops the transfer, closes the dialog and runs completion.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.UpdateCheckerEx_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancellable.cancel();
                dialog.cancel();
                completion.run();
            }
        });
        progressDialog.setTitle(R.string.UpdateCheckerEx_downloading_dialog_title);
        // With the spinner style the message text carries the progress figures.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back key and outside touches cannot close it, so Cancel is the only user exit.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Names the file after the package and version code, e.g. com.example.app-v42.apk, in the
     * app's external Downloads directory; returns null when that directory is unavailable.
     */
    private File getDownloadFilePath(Context context, @SuppressWarnings("unused") Uri uri, VersionInfo versionInfo) {
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return null;
        }

        final int version = versionInfo.getVersionCode();
        final String appName = context.getApplicationInfo().packageName + "-v" + version + ".apk";

        return new File(dir, appName);
    }

    private void startInstall(Context context, File path) {
        final Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(path), APK_MIME_TYPE);

        context.startActivity(view);
    }

    /**
     * The dialog is built at once; a true onMainThread posts its show to the main looper, while
     * false shows it on the calling thread.
     */
    private void showFailureDialog(final Context context, boolean onMainThread, final Runnable completion) {
        final AlertDialog dialog = setupErrorDialog(new AlertDialog.Builder(context), completion).create();

        final Runnable closure = new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        };

        if ( onMainThread ) {
            final Handler handler = new Handler( Looper.getMainLooper() );
            handler.post(closure);
        } else {
            closure.run();
        }
    }

    /**
     * OK has no handler of its own; pressing it dismisses the dialog, and the dismiss listener
     * then runs completion.
     */
    private AlertDialog.Builder setupErrorDialog(AlertDialog.Builder builder, final Runnable completion) {
        return builder.setPositiveButton(R.string.UpdateCheckerEx_ok, null)
            .setMessage(R.string.UpdateCheckerEx_update_error)
            .setCancelable(false)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    completion.run();
                }
            });
    }

    /**
     * Lets each public overload choose how the runner is built once the delegate exists.
     */
    interface CreateRunner {
        UpdateCheckerEasyRunner createRunner(EasyRunnerDelegate delegate);
    }

    /**
     * Receives one runner's callbacks for a single check, keeps the version info and dialog spec
     * for later URI handling, and advances the serializer with the stored runnable.
     */
    static class EasyRunnerDelegate implements UpdateCheckerEasyRunner.VerboseRunnerDelegate {
        private final NoraAppUpdateChecker checker;
        private final RunnableSerializer runnableSerializer;

        EasyRunnerDelegate(NoraAppUpdateChecker checker, RunnableSerializer runnableSerializer) {
            this.checker = checker;
            this.runnableSerializer = runnableSerializer;
        }

        /**
         * The queued task for this check: the check itself when forced, otherwise the
         * dialog-showing closure once it is queued; passed to next to release the queue.
         */
        private Runnable runnable;
        private VersionInfo versionInfo;
        private DialogSpec dialogSpec;

        @Override
        public void easyRunnerUpdateCheckWillStart(UpdateCheckerEasyRunner sender) {
        }

        /**
         * Builds the dialog spec, lets the delegate adjust it and creates the dialog, then
         * schedules its display.
         */
        @Override
        public boolean easyRunnerShouldPresentUpdate(final UpdateCheckerEasyRunner sender, final VersionInfo versionInfo) {
            this.versionInfo = versionInfo;

            final boolean hasDownloadUri = (versionInfo.getDownloadUri() != null);
            final boolean hasDetailUri = (versionInfo.getDetailUri() != null);

            final DialogSpec dialogSpec = new DialogSpec();

            // Keep the dialog open on `Detail' only when both URIs are available.
            dialogSpec.shouldDismissDialogOnClickDetail = ( !hasDownloadUri || !hasDetailUri );

            dialogSpec.detailUriOpener = null;  // Use default opener.
            dialogSpec.downloadUriOpener = null;  // Use default opener.

            checker.delegate.prepareUpdateDialog(checker, dialogSpec, versionInfo);

            this.dialogSpec = dialogSpec;

            final Dialog dialogRef = sender.newDialogToPresentUpdate(sender.getContext(), DialogBuilder.Style.NoraApp, versionInfo);

            final Runnable closure;

            // To keep the dialog open on Detail, the neutral button's listener is replaced after
            // show(), since AlertDialog buttons exist only once shown and their default listener
            // dismisses the dialog; the empty completion leaves the queue held while the dialog
            // stays open.
            if ( !this.dialogSpec.shouldDismissDialogOnClickDetail ) {
                closure = new Runnable() {
                    @Override
                    public void run() {
                        dialogRef.show();

                        final Button buttonRef = ( (AlertDialog)dialogRef ).getButton(AlertDialog.BUTTON_NEUTRAL);

                        buttonRef.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUri(sender, versionInfo.getDetailUri(), UpdateCheckerEasyRunner.UriType.Detail, versionInfo, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        });
                    }
                };
            } else {
                closure = new Runnable() {
                    @Override
                    public void run() {
                        dialogRef.show();
                    }
                };
            }

            // No stored runnable means the check was not forced, so the dialog becomes the queued
            // task; otherwise the forced task is already running and shows it directly.
            if (runnable == null) {
                this.runnable = closure;
                runnableSerializer.push(closure);
            } else {
                closure.run();
            }

            return false;
        }

        /**
         * Releases the queue slot held for this check.
         */
        @Override
        public void easyRunnerUpdateCheckDidFinishWithoutUpdate(UpdateCheckerEasyRunner sender) {
            runnableSerializer.next(runnable);
        }

        @Override
        public boolean easyRunnerShouldOpenUri(final UpdateCheckerEasyRunner sender, final Uri uri, final UpdateCheckerEasyRunner.UriType uriType) {
            // Completion advances the queue once the detail page is opened or the download ends.
            openUri(sender, uri, uriType, versionInfo, new Runnable() {
                @Override
                public void run() {
                    runnableSerializer.next(runnable);
                }
            });

            return false;
        }

        @Override
        public void easyRunnerUpdateCanceled(UpdateCheckerEasyRunner sender) {
            runnableSerializer.next(runnable);
        }

        /**
         * Routes by URI type: Detail uses the spec's opener or a default view intent,
         * DirectDownload uses the spec's download opener or the built-in download, and any other
         * type only runs completion. It reads dialogSpec, so easyRunnerShouldPresentUpdate must
         * have run first.
         */
        private void openUri(UpdateCheckerEasyRunner sender, Uri uri, UpdateCheckerEasyRunner.UriType type, VersionInfo versionInfo, final Runnable completion) {
            if ( type == UpdateCheckerEasyRunner.UriType.Detail ) {
                UriOpener detailUriOpener = dialogSpec.detailUriOpener;
                if (detailUriOpener == null) {
                    detailUriOpener = new DetailUriOpenerDefaultImpl(sender.getContext());
                }
                detailUriOpener.openUri(uri, completion);
            } else if ( type == UpdateCheckerEasyRunner.UriType.DirectDownload ) {
                if (dialogSpec.downloadUriOpener != null) {
                    dialogSpec.downloadUriOpener.openUri(uri, completion);
                } else {
                    checker.startDownload(sender.getContext(), uri, versionInfo, completion);
                }
            } else completion.run();
        }
    }

    /**
     * Starts a view intent for the URI and runs completion immediately, without waiting for the
     * opened activity.
     */
    public static class DetailUriOpenerDefaultImpl implements UriOpener {
        private Context context;

        DetailUriOpenerDefaultImpl(Context context) {
            this.context = context;
        }

        @Override
        public void openUri(Uri uri, Runnable completion) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            completion.run();
        }
    }
}
