package common.awssnspush.service;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Starts a token refresh when the instance ID token has to be refreshed.
 */
public class GcmInstanceIdListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Re-registration is done off the listener, by the intent service with its refresh action.
        startService(GcmRegistrationIntentService.createRefreshIntent(this));
    }
}
