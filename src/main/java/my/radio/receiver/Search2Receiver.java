package my.radio.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries a search service's answer back to the screen that asked: the service calls send(), and
 * the result is handed to the Receiver set here (on the Handler given to the constructor).
 */
public class Search2Receiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver mReceiver;

    public Search2Receiver(Handler handler) {
        // With a null handler, onReceiveResult runs on the thread that calls send().
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        // Set null to stop delivery, for example while the screen is gone; answers arriving then
        // are dropped.
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // An answer that arrives while no receiver is set is dropped.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
