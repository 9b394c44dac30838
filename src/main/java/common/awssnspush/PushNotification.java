package common.awssnspush;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import common.awssnspush.service.GcmRegistrationIntentService;
import common.awssnspush.util.ExtraListenerHolder;

/**
 * common.awssnspush library
 */
public class PushNotification {

    /**
     * Broadcast action for registration notification
     */
    public static final String ACTION_REGISTRATION = "push.action.registration";
    /**
     * Broadcast action for registration error
     */
    public static final String ACTION_REGISTRATION_ERROR = "push.action.registrationError";
    /**
     * Extra key for GCM token
     */
    public static final String EXTRA_GCM_TOKEN = "gcmToken";
    /**
     * Extra key for SNS endpoint ARN
     */
    public static final String EXTRA_SNS_ENDPOINT = "snsEndpoint";
    /**
     * Extra key for exception object
     */
    public static final String EXTRA_ERROR = "error";

    /**
     * Request code for Google play services availability check
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Add {@link OnRegistrationListener}.
     *
     * @param listener {@link OnRegistrationListener} instance
     */
    public static void addOnRegistrationListener(OnRegistrationListener listener) {
        // Listeners are kept in a shared holder until removed, so a caller that outlives its
        // registration should remove it to avoid keeping stale references.
        ExtraListenerHolder.getInstance().onRegistrationListeners.add(listener);
    }

    /**
     * Release {@link OnRegistrationListener}.
     *
     * @param listener {@link OnRegistrationListener} instance
     */
    public static void removeOnRegistrationListner(OnRegistrationListener listener) {
        ExtraListenerHolder.getInstance().onRegistrationListeners.remove(listener);
    }

    /**
     * Add {@link OnMessageReceivedListener}.
     *
     * @param listener {@link OnMessageReceivedListener} instance
     */
    public static void addOnMessageReceivedListener(OnMessageReceivedListener listener) {
        ExtraListenerHolder.getInstance().onMessageReceivedListeners.add(listener);
    }

    /**
     * Release {@link OnMessageReceivedListener}
     *
     * @param listener {@link OnMessageReceivedListener} instance
     */
    public static void removeOnMessageReceivedListener(OnMessageReceivedListener listener) {
        ExtraListenerHolder.getInstance().onMessageReceivedListeners.remove(listener);
    }

    /**
     * Register device to receive notification.
     * Invoke this method when you want to register device to receive notification.
     *
     * @param activity The Activity to check Google Play services availability. When the error
     *                 is not user-recoverable the Activity will be finished.
     */
    public static void register(Activity activity) {
        // The registration service is started only when Play services are usable; otherwise a
        // dialog is shown or the activity is finished, and nothing registers.
        if (checkPlayServices(activity)) {
            Intent intent = GcmRegistrationIntentService.createRefreshIntent(activity);
            activity.startService(intent);
        }
    }

    /**
     * Check availability of Google Play services.
     *
     * @param activity Activity to check
     * @return true when available, false otherwise.
     */
    private static boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS counts as unavailable, including errors the user can fix;
        // those show the resolution dialog, whose result returns to the activity under request
        // code 9000.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // Ends the caller when the error cannot be resolved by the user.
                activity.finish();
            }
            // Returns false even after showing the dialog, so register must be called again once
            // the user fixes Play services.
            return false;
        }
        return true;
    }
}
