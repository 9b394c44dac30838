/*
 * Wraps Google Play services GCM calls for one sender ID: it fetches an instance ID token, and it
 * defers a received message to a persisted one-off GcmNetworkManager task that
 * GcmMessageTaskService runs. scheduleMessage copies the message data into the task extras and
 * adds the sender under EXTRA_FROM. The static extract methods read that Bundle back on the
 * service side.
 */
package common.awssnspush.gcm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.iid.InstanceID;

import common.awssnspush.service.GcmMessageTaskService;
import common.awssnspush.util.GcmSupport;

import java.io.IOException;
import java.util.Locale;

public class GcmUtil implements GcmSupport {

    public static final String EXTRA_FROM = "push__from";

    public static final String EXTRA_DATA = "data";

    private Context mContext;

    private String mSenderId;

    public GcmUtil(@NonNull Context context, String senderId) {
        mContext = context;
        mSenderId = senderId;
    }

    /**
     * Registers the application for sending messages to devices.
     */
    @Override
    public String registerGcmToken() throws IOException {
        InstanceID instanceID = InstanceID.getInstance(mContext);
        // Makes a blocking network call. An IOException goes straight to the caller.
        return instanceID.getToken(getSenderId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    /** Return the SenderID! */
    public String getSenderId() {
        return mSenderId;
    }

    @Override
    public void scheduleMessage(String from, Bundle data, long displayTime) {
        long now = System.currentTimeMillis();
        // The delay is whole seconds until displayTime, floored at zero. A displayTime 2500 ms
        // ahead gives 2, and one already past gives 0, so the task may run at once.
        long delayInSec = Math.max(0, (displayTime - now) / 1000L);
        // The task may start anywhere in a 10-second window after the delay. setPersisted(true)
        // keeps it scheduled across device reboots.
        final OneoffTask task = new OneoffTask.Builder().setService(GcmMessageTaskService.class)
                .setTag(createTaskTag(from, data, displayTime))
                .setExecutionWindow(delayInSec, delayInSec + 10L)
                .setRequiredNetwork(2)
                .setRequiresCharging(false)
                .setPersisted(true)
                .setExtras(createTaskExtras(from, data))
                .build();
        GcmNetworkManager.getInstance(mContext).schedule(task);
    }

    private String createTaskTag(String from, Bundle data, long displayTime) {
        // The tag also names the sender and this message's data, so messages for one time differ.
        return String.format(Locale.ENGLISH, "oneoff|%s|%s|%s", from, System.identityHashCode(data), displayTime);
    }

    private Bundle createTaskExtras(String from, Bundle data) {
        // Works on a copy, so adding EXTRA_FROM leaves the caller's Bundle unchanged.
        Bundle extras = new Bundle(data);
        extras.putString(EXTRA_FROM, from);
        return extras;
    }

    public static String extractFrom(Bundle extras) {
        return extras.getString(EXTRA_FROM);
    }

    public static Bundle extractData(Bundle extras) {
        // Returns the whole extras, so the data the handler sees still contains the EXTRA_FROM
        // key.
        return extras;
    }
}
