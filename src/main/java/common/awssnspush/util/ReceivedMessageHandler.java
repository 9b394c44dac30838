/*
 * Routes each received push through a chain of listeners. A default listener backed by
 * DefaultPushMessageUtil gets the message first. Only if it returns false are the extra listeners
 * tried, in list order, until one returns true.
 */
package common.awssnspush.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import common.awssnspush.OnMessageReceivedListener;
import common.awssnspush.gcm.GcmUtil;
import common.awssnspush.gcm.GcmUtilFactory;

import java.util.List;

/**
 * OnMessageReceivedListener 実装クラス.
 */
public class ReceivedMessageHandler {
    /**
     * OnMessageReceivedListener.
     */
    private OnMessageReceivedListener mListener;

    /**
     * extra listeners.
     */
    private List<OnMessageReceivedListener> mExtraListeners;

    /**
     * コンストラクタ.
     * @param context context
     * @param extraListeners extra listeners
     */
    public ReceivedMessageHandler(@NonNull Context context,
                                  @Nullable List<OnMessageReceivedListener> extraListeners) {
        GcmUtil gcmUtil = GcmUtilFactory.createInstance(context);
        mListener = new DefaultOnMessageReceivedListener(new DefaultPushMessageUtil(context, gcmUtil));
        // The list is kept by reference, so later changes to it are seen by onMessageReceived.
        mExtraListeners = extraListeners;
    }

    /**
     * message受信 callback.
     * @param from from
     * @param data extra data
     */
    public void onMessageReceived(String from, Bundle data) {
        boolean processed = mListener.onMessageReceived(from, data);
        // A null extras list is allowed and just ends the chain; a message nobody claims is
        // dropped without notice.
        if (!processed && mExtraListeners != null) {
            for(OnMessageReceivedListener listener: mExtraListeners) {
                processed = listener.onMessageReceived(from, data);
                if (processed) {
                    break;
                }
            }
        }
    }
}
