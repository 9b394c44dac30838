/*
 * Prepares one pending full-screen item to show between screens: a rating prompt, an ad, or a
 * Presentable supplied by the caller. prepare() picks the kind, from a TypeDelegate if there is
 * one and otherwise by a coin flip when the prompt is allowed, and stores it in nextPresentation.
 * present() shows that item only if it is ready and under an hour old, then clears it. Ads load
 * asynchronously, and their listeners later fill in the presenter or drop the pending item on
 * failure. Finishes go to Delegate.onPresentationFinish, and choosing "never" on the prompt is
 * stored in the "appevaluation" preferences.
 */
package com.velvanor.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.velvanor.android.app.flurry.ad.FlurryAdSpaceHelper;
import com.velvanor.android.app.interstitialad.FlurryAdFactory;
import com.velvanor.android.app.interstitialad.GenericInterstitialAd;
import com.velvanor.android.app.interstitialad.GenericInterstitialAdFactory;
import com.velvanor.android.app.interstitialad.GmsAd;
import com.velvanor.android.app.interstitialad.GmsAdFactory;
import com.velvanor.android.app.mopub.MoPubInterstitialAdFactory;
import com.velvanor.android.interstitialad.InterstitialAd;
import com.velvanor.android.interstitialad.InterstitialAdListener;
import com.velvanor.android.interstitialad.InterstitialAdRequest;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdPresenter;
import com.velvanor.android.interstitialad.sgapi.SGAdInterstitialAdRequest;
import com.velvanor.essentials.R;

public class MiddleflipUtil {
    public static class AppEvaluationDictionary {
        /**
         * A sentinel compared by identity in canPresentAppEvaludation, and its text fields stay
         * null. Passing nullDictionary() to setAppEvaluationDictionary turns off the auto-mode
         * prompt without touching preferences.
         */
        private static AppEvaluationDictionary NULL = new AppEvaluationDictionary();

        public CharSequence dialogMessage;
        public CharSequence evaluateButtonText;
        public CharSequence neverButtonText;
        public CharSequence laterButtonText;

        /**
         * Reads the four texts from string resources on each call; getAppEvaluationDictionary
         * caches the result.
         */
        public static AppEvaluationDictionary defaultDictionary(Context context) {
            AppEvaluationDictionary dic = new AppEvaluationDictionary();
            dic.dialogMessage = context.getString(R.string.appeval_message);
            dic.evaluateButtonText = context.getString(R.string.appeval_eval);
            dic.neverButtonText = context.getString(R.string.appeval_never);
            dic.laterButtonText = context.getString(R.string.appeval_later);
            return dic;
        }

        public static AppEvaluationDictionary nullDictionary() {
            return NULL;
        }
    }

    public enum Type {
        AppEvaluation,
        InterstitialAd,
        ApplicationCustom,
    }

    public interface OnPresentationFinishCallback {
        void onPresentationFinish();
    }

    /**
     * prepare() keeps an item that is in preparation or can present, present() shows it only when
     * canPresent is true, and cancel runs when the item is replaced.
     */
    public interface Presentable {
        boolean isInPreparation();
        boolean canPresent();
        void present(OnPresentationFinishCallback cb);
        boolean cancel();
    }

    public interface Delegate {
        Activity getActivity();
        void openAppEvaluationUrl();
        void onPresentationFinish();
    }

    /**
     * When the delegate also implements this, prepare() asks it for the type first, and for
     * ApplicationCustom it takes the item from popNextPresentation.
     */
    public interface TypeDelegate extends Delegate {
        Type getTypeOfNextPresentation();
        Presentable popNextPresentation();
    }

    private static final String PREF_KEY_DISABLED = "disabled";

    private TypeDelegate typeDelegate;
    private Delegate delegate;
    private FlurryAdFactory flurryAdFactory;
    private GenericInterstitialAdFactory adFactory;
    private AppEvaluationDictionary appEvaluationDictionary;

    /**
     * Passed to each item's present(); it forwards to the delegate and does nothing when no
     * delegate was set.
     */
    private OnPresentationFinishCallback onPresentationFinish = new OnPresentationFinishCallback() {
        @Override
        public void onPresentationFinish() {
            if (delegate != null) {
                delegate.onPresentationFinish();
            }
        }
    };

    @SuppressWarnings("unused")
    private MiddleflipUtil() {
    }

    public MiddleflipUtil(Delegate delegate) {
        init(createDefaultAdFactory(), delegate);
    }

    public MiddleflipUtil(String gmsAdUnitId, Delegate delegate) {
        init(new GmsAdFactory(gmsAdUnitId), delegate);
    }

    public MiddleflipUtil(GenericInterstitialAdFactory adFactory, Delegate delegate) {
        init(adFactory, delegate);
    }

    /**
     * Picks the ad source on each newAd call from string resources looked up by name: a GmsAd unit
     * id comes first, then a MoPub unit id, then an ad space from FlurryAdSpaceHelper. A missing
     * or empty resource falls through to the next source, and null means none is configured.
     */
    private GenericInterstitialAdFactory createDefaultAdFactory() {
        return new GenericInterstitialAdFactory() {
            @Override
            public GenericInterstitialAd newAd() {
                // try GmsAd first
                String gmsAdUnitId = ResUtil.getString(getActivity(), "admob_interstitial_unit_id_midl", null);
                if (!TextUtils.isEmpty(gmsAdUnitId)) {
                    return new GmsAd(gmsAdUnitId);
                }
                // try MoPub next
                String mopubAdUnitId = ResUtil.getString(getActivity(), "mopub_interstitial_unit_id_midl", null);
                if (!TextUtils.isEmpty(mopubAdUnitId)) {
                    return new MoPubInterstitialAdFactory(mopubAdUnitId).newAd();
                }
                // try FlurryAd finally
                // first use the instantiated one if exist
                if (flurryAdFactory != null) {
                    return flurryAdFactory.newAd();
                }
                String flurryAdSpace = FlurryAdSpaceHelper.getMiddleflipAdSpace(getActivity());
                if (!TextUtils.isEmpty(flurryAdSpace)) {
                    // Kept in the field so later calls take the branch above and do not read the
                    // resources again.
                    flurryAdFactory = new FlurryAdFactory(flurryAdSpace);
                    return flurryAdFactory.newAd();
                }
                return null;
            }
        };
    }

    private void init(GenericInterstitialAdFactory adFactory, Delegate delegate) {
        this.adFactory = adFactory;
        this.delegate = delegate;
        // For a plain Delegate, typeDelegate stays null and prepare() always runs in auto mode.
        if (delegate instanceof TypeDelegate) {
            this.typeDelegate = (TypeDelegate) delegate;
        }
    }

    /**
     * Every resource, preference and dialog access goes through here, so the delegate must be set
     * and return a live Activity whenever those run.
     */
    public Activity getActivity() {
        return delegate.getActivity();
    }

    public GenericInterstitialAdFactory getAdFactory() {
        return adFactory;
    }

    public AppEvaluationDictionary getAppEvaluationDictionary() {
        // Built on first use, so the activity must be available at that point; a dictionary set
        // earlier, including the null one, is kept.
        if (appEvaluationDictionary == null) {
            appEvaluationDictionary = AppEvaluationDictionary.defaultDictionary(getActivity());
        }
        return appEvaluationDictionary;
    }

    public void setAppEvaluationDictionary(AppEvaluationDictionary dictionary) {
        appEvaluationDictionary = dictionary;
    }

    public SharedPreferences getAppEvaluationPreferences() {
        return getActivity().getSharedPreferences("appevaluation", Context.MODE_PRIVATE);
    }

    public boolean isAppEvaluationDisabled() {
        return getAppEvaluationPreferences().getBoolean(PREF_KEY_DISABLED, false);
    }

    public boolean setAppEvaluationDisabled(boolean flag) {
        // commit() writes synchronously and returns whether the write succeeded.
        return getAppEvaluationPreferences().edit().putBoolean(PREF_KEY_DISABLED, flag).commit();
    }

    public void prepare() {
        // A presentation that is still loading, or loaded and less than an hour old, is kept so
        // repeated calls do not start duplicate loads. An expired one is cancelled and replaced.
        if (nextPresentation != null) {
            if (nextPresentation.isInPreparation() || nextPresentation.canPresent()) {
                // is in preparation or is prepared (not expired yet)
                // nothing to do
                return;
            }
        }

        // Clears the item that is expired, already shown or dropped, running its canceller, before
        // a new one is chosen.
        cancel();

        Type type = null;

        if (typeDelegate != null) {
            type = typeDelegate.getTypeOfNextPresentation();
        }

        // Math.random() is in [0,1), so when the prompt is allowed a draw of 0.5 or more picks it:
        // 0.73 gives AppEvaluation and 0.21 gives InterstitialAd. When the prompt is not allowed,
        // the ad is always chosen.
        if (type == null) {
            // auto mode
            if (canPresentAppEvaludation() && !(Math.random() < 0.5)) {
                type = Type.AppEvaluation;
            } else {
                type = Type.InterstitialAd;
            }
        }

        assert(type != null);

        Presentable presentable = null;

        switch (type) {
            case AppEvaluation:
                presentable = prepareAppEvaluationPrompt();
                break;
            case InterstitialAd:
                presentable = prepareInterstitialAd();
                break;
            case ApplicationCustom:
                // Reached only when typeDelegate supplied the type, so it is non-null here; a null
                // result leaves nothing pending.
                presentable = typeDelegate.popNextPresentation();
                break;
        }

        // Can be null when no ad source could start; present() then returns false until the next
        // prepare().
        nextPresentation = presentable;
    }

    public boolean canPresentAppEvaludation() {
        // Reads preferences on each call and may build the default dictionary.
        return !isAppEvaluationDisabled() && getAppEvaluationDictionary() != AppEvaluationDictionary.NULL;
    }

    private Presentable nextPresentation;
    public void cancel() {
        if (nextPresentation != null) {
            // The result is ignored, and the slot is cleared either way.
            nextPresentation.cancel();
        }
        nextPresentation = null;
    }

    public boolean present() {
        boolean successfullyPresented = false;
        if (nextPresentation != null) {
            // An item that is still loading stays pending for a later call; an expired one stays
            // until prepare() replaces it.
            if (nextPresentation.canPresent()) {
                nextPresentation.present(onPresentationFinish);
                successfullyPresented = true;
                // Cleared right after showing, so a prepared item is shown at most once.
                nextPresentation = null;
            }
        }
        return successfullyPresented;
    }

    /**
     * Ready once its presenter is set, and the timestamp is taken at that moment, so the hour runs
     * from when loading finished, not from the request.
     */
    static class Presentation implements Presentable {
        private long timestamp;
        private Runnable presenter;
        private Runnable canceller;

        private Presentation() {
        }

        public static Presentation prepared(Runnable presenter) {
            Presentation prep = new Presentation();
            prep.timestamp = System.currentTimeMillis();
            prep.presenter = presenter;
            return prep;
        }

        /**
         * Starts with no presenter and timestamp 0, so it counts as in preparation until
         * setPresenter.
         */
        public static Presentation preparing() {
            return new Presentation();
        }

        public void setCanceller(Runnable canceller) {
            this.canceller = canceller;
        }

        public void setPresenter(Runnable presenter) {
            timestamp = System.currentTimeMillis();
            this.presenter = presenter;
        }

        public boolean isPrepared() {
            return presenter != null;
        }

        public boolean isInPreparation() {
            return !isPrepared();
        }

        public boolean isExpired() {
            return isExpired(System.currentTimeMillis());
        }

        public boolean isExpired(long currentTime) {
            // 1 hour
            final long expiration = 60 * 60 * 1000;
            // 60 * 60 * 1000 = 3,600,000 ms: an item prepared at t can still present at t +
            // 3,600,000 and is expired one millisecond later.
            return currentTime > (this.timestamp + expiration);
        }

        public boolean canPresent() {
            return isPrepared() && !isExpired();
        }

        /**
         * Runs the presenter only; the finish is reported by the listeners and dialog buttons set
         * up in the prepare methods.
         */
        public void present(OnPresentationFinishCallback cb) {
            presenter.run();
        }

        /**
         * Returns false when no canceller was set, as with the rating prompt.
         */
        public boolean cancel() {
            boolean canceled = false;
            if (canceller != null) {
                canceller.run();
                canceled = true;
            }
            return canceled;
        }
    }

    private Presentation prepareMiddleflip() {
        final SGAdInterstitialAdRequest request = SGAdInterstitialAdRequest.newAdRequest(getActivity(), SGAdInterstitialAdRequest.AdType.Middleflip);

        // With no request, this source is skipped and prepareInterstitialAd leaves nothing
        // pending.
        if (request == null) {
            Log.d("Middleflip", "newAdRequest() returned null");
            return null;
        }

        // Created before loading so the listeners can refer to it; it becomes ready only when
        // onReceiveAd sets the presenter.
        final Presentation captured = Presentation.preparing();

        final InterstitialAd ad = new InterstitialAd(getActivity());
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onReceiveAd(final InterstitialAd readyAd) {
                captured.setPresenter(new Runnable() {
                    @Override
                    public void run() {
                        SGAdInterstitialAdPresenter.present(SGAdInterstitialAdRequest.AdType.Middleflip, readyAd);
                    }
                });
            }
            @Override
            public void onFailedToReceiveAd(InterstitialAd failedAd, InterstitialAdRequest.Error error) {
                // Clears the slot only if it still holds this attempt, so an item prepared later
                // is not dropped.
                if (nextPresentation == captured) {
                    nextPresentation = null;
                }
                Log.d("Middleflip", "unable to retrieve: " + error.getDescription());
            }
            @Override
            public void onDismissScreen(InterstitialAd dismissedAd) {
                // Reports the finish straight to the delegate rather than through the present()
                // callback.
                delegate.onPresentationFinish();
            }
            @Override
            public void onLeaveApplication(InterstitialAd leftAd) {
                // nothing to do: a tap also dismisses the ad, and onDismissScreen reports the finish
            }
            @Override
            public void onPresentScreen(InterstitialAd presentedAd) {
                // nothing to do
            }
        });

        ad.loadAd(request);

        // cancel() uses this to stop a load still in progress.
        captured.setCanceller(new Runnable() {
            @Override
            public void run() {
                ad.stopLoading();
            }
        });

        return captured;
    }

    private Presentation prepareGenericInterstitial(final GenericInterstitialAd ad) {
        Presentation captured = Presentation.preparing();
        final Presentation capturedPresentation = captured;
        // When ad.prepare returns false, null is returned and the ad is never stored as pending.
        if (!ad.prepare(getActivity(), new GenericInterstitialAd.PrepareListener() {
            @Override
            public void onReceiveAd(final GenericInterstitialAd readyAd) {
                capturedPresentation.setPresenter(new Runnable() {
                    @Override
                    public void run() {
                        showGenericInterstitial(readyAd);
                    }
                });
            }
            @Override
            public void onFailedToReceiveAd(GenericInterstitialAd failedAd) {
                // The same identity check as in the other failure listener; the log line appears
                // only for the attempt that is still pending.
                if (nextPresentation == capturedPresentation) {
                    nextPresentation = null;
                    Log.d("Middleflip", "unable to retrieve interstitial");
                }
            }
        })) {
            captured = null;
        } else {
            // An ad that is replaced or cancelled is destroyed.
            captured.setCanceller(new Runnable() {
                @Override
                public void run() {
                    ad.destroy();
                }
            });
        }
        return captured;
    }

    private void showGenericInterstitial(GenericInterstitialAd ad) {
        if (!ad.show(getActivity(), new GenericInterstitialAd.ShowListener() {
            @Override
            public void onDismiss(GenericInterstitialAd dismissedAd) {
                // Only dismissal ends the presentation; leaving the application is not counted as
                // a finish.
                delegate.onPresentationFinish();
            }
            @Override
            public void onLeaveApplication(GenericInterstitialAd leftAd) {
                // nothing to do
            }
        })) {
            // to ensure that onPresentationFinish() be called
            delegate.onPresentationFinish();
        }
    }

    private Presentable prepareGenericInterstitial() {
        Presentation captured = null;

        GenericInterstitialAd ad = null;
        if (adFactory != null) {
            ad = adFactory.newAd();
        }

        if (ad != null) {
            captured = prepareGenericInterstitial(ad);
        }

        return captured;
    }

    /**
     * Tries the generic ad first; the SGAd middleflip request is used only when there is no
     * factory, no ad, or the load could not start.
     */
    private Presentable prepareInterstitialAd() {
        Presentable captured = prepareGenericInterstitial();
        if (captured == null) {
            captured = prepareMiddleflip();
        }
        return captured;
    }

    private Presentation prepareAppEvaluationPrompt() {

        final AppEvaluationDictionary dic = getAppEvaluationDictionary();

        // Built now but not shown; it cannot be cancelled, so it closes only through a button, and
        // each button reports the finish once.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(dic.dialogMessage)
                .setPositiveButton(dic.evaluateButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the rating link and then reports the finish; the prompt stays
                        // enabled and may be offered again.
                        delegate.openAppEvaluationUrl();
                        delegate.onPresentationFinish();
                    }
                })
                .setNegativeButton(dic.neverButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored so that canPresentAppEvaludation leaves the prompt out from then
                        // on.
                        setAppEvaluationDisabled(true);
                        delegate.onPresentationFinish();
                    }
                })
                .setNeutralButton(dic.laterButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.onPresentationFinish();
                    }
                })
                .create()
        ;
        // Ready at once with a timestamp, so it expires after an hour like the ads; it has no
        // canceller.
        return Presentation.prepared(new Runnable() {
            @Override
            public void run() {
                // Checked again at show time because "never" may have been chosen after this
                // prompt was prepared; the finish is then reported without a dialog.
                if (!isAppEvaluationDisabled()) {
                    dialog.show();
                } else {
                    delegate.onPresentationFinish();
                }
            }
        });
    }
}
