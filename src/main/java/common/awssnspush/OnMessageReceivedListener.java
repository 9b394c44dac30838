package common.awssnspush;

import android.os.Bundle;

/**
 * Listener for received messages, registered through
 * {@link PushNotification#addOnMessageReceivedListener(OnMessageReceivedListener)}.
 */
public interface OnMessageReceivedListener {
    /**
     * Called when message received.
     *
     * @param sender  sender
     * @param message message
     * @return true if the message is handled.
     */
    boolean onMessageReceived(String sender, Bundle message);
}
