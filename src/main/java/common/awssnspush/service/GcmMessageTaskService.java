/*
 * Runs the one-off tasks queued by GcmUtil.scheduleMessage and hands the stored sender and message
 * data to a ReceivedMessageHandler built over the shared message listeners. The handler is created
 * in onCreate and cleared in onDestroy, so onRunTask relies on running between those two calls.
 */
package common.awssnspush.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import common.awssnspush.gcm.GcmUtil;
import common.awssnspush.util.ExtraListenerHolder;
import common.awssnspush.util.Logger;
import common.awssnspush.util.ReceivedMessageHandler;

public class GcmMessageTaskService extends GcmTaskService {

    private ReceivedMessageHandler mReceivedMessageHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceivedMessageHandler = new ReceivedMessageHandler(getApplicationContext(),
                ExtraListenerHolder.getInstance().onMessageReceivedListeners);
    }

    @Override
    public void onDestroy() {
        mReceivedMessageHandler = null;
        super.onDestroy();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        Bundle extras = taskParams.getExtras();
        Logger.d("thread=%s", Thread.currentThread());
        Logger.d("extras=%s", extras);
        mReceivedMessageHandler.onMessageReceived(GcmUtil.extractFrom(extras), GcmUtil.extractData(extras));
        // Reports success whatever the handler did, so the scheduler does not reschedule this
        // task.
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
