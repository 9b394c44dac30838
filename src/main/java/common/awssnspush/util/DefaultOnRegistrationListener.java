/*
 * Reports registration results as local broadcasts inside the app. Success sends
 * push.action.registration with the gcmToken and snsEndpoint extras, and failure sends
 * push.action.registrationError with the exception's toString under error. Only receivers
 * registered with LocalBroadcastManager get them.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import common.awssnspush.OnRegistrationListener;

public class DefaultOnRegistrationListener implements OnRegistrationListener {

    private Context mContext;

    public DefaultOnRegistrationListener(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public void onRegistration(String gcmToken, String snsEndpoint) {
        Intent intent = new Intent("push.action.registration");
        intent.putExtra("gcmToken", gcmToken);
        intent.putExtra("snsEndpoint", snsEndpoint);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onRegistrationError(Exception e) {
        Intent intent = new Intent("push.action.registrationError");
        // Only the exception's text travels in the broadcast, not the exception object.
        intent.putExtra("error", e.toString());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
