/*
 * Decides what happens when the user leaves the app: show a prepared exit ad, or fall back to a
 * confirmation dialog. setup stores the activity and up to two ad factories, prepare fills the
 * empty primary and secondary slots, and present tries the primary, then the secondary, then the
 * dialog. A shown ad's slot is cleared, so prepare must run again before the next showing;
 * pressing cancel in the dialog does that. Ad dismissals map Exit and Cancel to the Callback and
 * Unknown to the dialog, and one shared instance holds all of this state.
 */
package com.velvanor.android.app.exitad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.velvanor.android.app.altbead.AltBead;
import com.velvanor.android.app.bead.ExitManager;
import com.velvanor.android.app.interstitialad.GmsAdFactory;
import com.velvanor.essentials.R;

/**
 * 【重要】
 * <ol>
 * <li><code>res/values/strings.xml</code> に exitad_confirm_message、exitad_button_exit
 * および exitad_button_cancel を定義しておく必要があります。</li>
 * </ol>
 */
public class ExitGuard {
    public interface Callback {
        /**
         * ユーザがアプリ終了を選択した場合に呼び出されます。
         */
        void onExit();

        /**
         * ユーザがアプリ終了をキャンセルした場合に呼び出されます。
         * 通常ユーザは元のアクティビティの動作を継続します。
         */
        void onCancelled();
    }

    public interface ExitAdFactory {
        GenericExitAd newExitAd();
    }

    private final String TAG = "ExitGuard";

    /**
     * Process-wide singleton: a later setup replaces the stored activity and factories for every
     * caller.
     */
    final private static ExitGuard sharedInstance = new ExitGuard();

    public boolean loggingEnabled;

    private Activity activity;

    private ExitAdFactory primaryAdFactory;

    private ExitAdFactory secondaryAdFactory;

    /**
     * Ad whose prepare returned true; null means none, and a failed load clears it.
     */
    private GenericExitAd nextPrimaryAd;

    private GenericExitAd nextSecondaryAd;

    private ExitGuard() {
    }

    public static ExitGuard getInstance() {
        return sharedInstance;
    }

    /**
     * GmsAdFactory の広告をプライマリ広告、EasyBead をフォールバック広告として利用します。
     *
     * @param adUnitId GmsAdFactory に渡す広告ユニット ID
     * @param exitManager EasyBead の ExitManager
     */
    public void setup(final Activity activity, String adUnitId, final ExitManager exitManager) {
        setup(activity, adUnitId, new EasyBeadFallbackAd(exitManager));
    }

    /**
     * GmsAdFactory の広告をプライマリ広告、指定した EasyBeadFallbackAd をフォールバック広告として利用します。
     *
     * @param adUnitId GmsAdFactory に渡す広告ユニット ID
     */
    public void setup(final Activity activity, String adUnitId,
            final EasyBeadFallbackAd fallback) {
        setup(activity, new GenericInterstitialExitAdFactory(new GmsAdFactory(adUnitId)),
                fallback);
    }

    public void setup(final Activity activity, final ExitAdFactory primaryAdFactory, final EasyBeadFallbackAd fallback) {
        // This wrapper factory returns the same fallback object on every call, whereas the AltBead
        // variant below creates a new AltBeadFallbackAd each time.
        setup(activity, primaryAdFactory,
                new ExitAdFactory() {
                    @Override
                    public GenericExitAd newExitAd() {
                        return fallback;
                    }
                });
    }

    public void setup(final Activity activity, final ExitAdFactory primaryAdFactory, final AltBead altBead) {
        setup(activity, primaryAdFactory, new ExitAdFactory() {
            @Override
            public GenericExitAd newExitAd() {
                return new AltBeadFallbackAd(altBead);
            }
        });
    }

    /**
     * 引数を元に広告マネージャを初期化します。
     *
     * @param activity アクティビティを指定してください
     * @param primaryAdFactory プライマリ広告を管理するファクトリを指定してください。
     * @param secondaryAdFactory セカンダリ広告を管理するファクトリを指定してください。 null の場合、セカンダリ広告はありません。
     */
    public void setup(final Activity activity, ExitAdFactory primaryAdFactory, ExitAdFactory secondaryAdFactory) {
        // Replaces the factories without touching ads already prepared; those remain until
        // presented or unloaded.
        this.activity = activity;
        this.primaryAdFactory = primaryAdFactory;
        this.secondaryAdFactory = secondaryAdFactory;
    }

    /**
     * 広告のロードを開始します。
     * 広告をロード済みの場合は何もしません。
     */
    public void prepare() {
        // Only empty slots are refilled, so calling prepare repeatedly does not start duplicate
        // loads.
        if (nextPrimaryAd == null) {
            nextPrimaryAd = prepare(primaryAdFactory);
        }
        if (nextSecondaryAd == null) {
            nextSecondaryAd = prepare(secondaryAdFactory);
        }
    }

    private GenericExitAd prepare(ExitAdFactory adf) {
        if (adf == null) {
            return null;
        }
        GenericExitAd ad = adf.newExitAd();
        if (ad == null) {
            return null;
        }

        final boolean isPreparing = ad.prepare(getActivity(), new GenericExitAd.PrepareListener() {

            @Override
            public void onReceiveAd(GenericExitAd ad) {
                log("onReceiveAd: " + ad);
            }

            @Override
            public void onFailedToReceiveAd(GenericExitAd ad) {
                log("onFailedToReceiveAd: " + ad);
                // Matched by identity to find which slot the failed ad occupies.
                if (nextPrimaryAd == ad) {
                    nextPrimaryAd = null;
                } else if (nextSecondaryAd == ad) {
                    nextSecondaryAd = null;
                }
            }
        });

        // An ad whose prepare returns false is discarded and the slot stays null.
        return !isPreparing ? null : ad;
    }

    /**
     * 広告を破棄します。
     */
    public void unload() {
        unload(nextPrimaryAd);
        nextPrimaryAd = null;
        unload(nextSecondaryAd);
        nextSecondaryAd = null;
    }

    private void unload(GenericExitAd ad) {
        if (ad != null) {
            ad.destroy();
        }
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Used when present gets null: exit finishes the stored activity and cancel does nothing.
     */
    private Callback defaultCallback = new Callback() {

        @Override
        public void onExit() {
            getActivity().finish();
        }

        @Override
        public void onCancelled() {
        }

    };

    /**
     * 利用可能な広告があれば広告を表示します。なければ app exit confirmation dialog を表示します。
     * @param callback ユーザの選択をコールバックします。null の場合は終了時にアクティビティを finish します。
     */
    public void present(Callback callback) {
        if (callback == null) {
            // Re-enters with the default callback, which then follows the same primary, secondary,
            // dialog order.
            present(defaultCallback);
        } else if (present(nextPrimaryAd, callback)) {
            // A shown ad leaves its slot so it is not shown twice; the other slot is untouched,
            // e.g. when only the secondary is shown the primary stays for the next present.
            nextPrimaryAd = null;
        } else if (present(nextSecondaryAd, callback)) {
            nextSecondaryAd = null;
        } else {
            askToExit(callback);
        }
    }

    private boolean present(final GenericExitAd nextAd, final Callback callback) {
        log("present " + nextAd + " "
                + (nextAd == null ? "" : nextAd.isReadyToShow()));
        // show runs only for a non-null ad that reports ready, and its return value decides
        // whether present moves on to the next choice.
        return nextAd != null && nextAd.isReadyToShow()
                && nextAd.show(activity, new GenericExitAd.ShowListener() {

            @Override
            public void onDismiss(GenericExitAd ad, GenericExitAd.DismissState state) {
                if (state == null) {
                    // An ad that reports no state therefore still leads to the confirmation
                    // dialog.
                    state = GenericExitAd.DismissState.Unknown;
                }
                switch (state) {
                case Exit:
                    callback.onExit();
                    break;
                case Cancel:
                    callback.onCancelled();
                    break;
                case Unknown:
                    // Interstitial exit ads always report Unknown, so after one closes the user
                    // still gets the confirmation dialog.
                    askToExit(callback);
                }
            }
        });
    }

    private void askToExit(Callback callback) {
        presentExitConfirmationDialog(callback);
    }

    private void presentExitConfirmationDialog(final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through its exit and cancel buttons.
        builder.setMessage(R.string.exitad_confirm_message)
                .setCancelable(false)
                .setPositiveButton(R.string.exitad_button_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.onExit();
                    }
                })
                .setNegativeButton(R.string.exitad_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Refills the slots emptied by earlier presents so an ad is ready next
                        // time; the exit button skips this.
                        prepare();
                        callback.onCancelled();
                    }
                })
                .show();
    }

    private void log(String msg) {
        if (loggingEnabled) {
            Log.d(TAG, msg);
        }
    }
}
