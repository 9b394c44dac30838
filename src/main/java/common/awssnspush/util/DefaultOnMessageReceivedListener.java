/*
 * Adapts OnMessageReceivedListener to DefaultPushMessageUtil by passing each message straight to
 * handleMessage and returning its boolean result unchanged.
 */
package common.awssnspush.util;

import android.os.Bundle;
import android.support.annotation.NonNull;

import common.awssnspush.OnMessageReceivedListener;

public class DefaultOnMessageReceivedListener implements OnMessageReceivedListener {

    private DefaultPushMessageUtil mDefaultPushMessageUtil;

    public DefaultOnMessageReceivedListener(@NonNull DefaultPushMessageUtil defaultPushMessageUtil) {
        mDefaultPushMessageUtil = defaultPushMessageUtil;
    }

    @Override
    public boolean onMessageReceived(String from, Bundle data) {
        return mDefaultPushMessageUtil.handleMessage(from, data);
    }
}
