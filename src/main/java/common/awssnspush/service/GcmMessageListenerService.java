package common.awssnspush.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import common.awssnspush.util.ExtraListenerHolder;
import common.awssnspush.util.ReceivedMessageHandler;

/**
 * Handles messages delivered right away; scheduled ones go through GcmMessageTaskService with the
 * same handler type.
 */
public class GcmMessageListenerService extends GcmListenerService {

    private ReceivedMessageHandler mReceivedMessageHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the listeners shared through ExtraListenerHolder, read once per service instance.
        mReceivedMessageHandler = new ReceivedMessageHandler(getApplicationContext(),
                ExtraListenerHolder.getInstance().onMessageReceivedListeners);
    }

    @Override
    public void onDestroy() {
        mReceivedMessageHandler = null;
        super.onDestroy();
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs. For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        mReceivedMessageHandler.onMessageReceived(from, data);
    }
}
