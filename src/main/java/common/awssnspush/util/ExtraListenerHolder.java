/*
 * Process-wide singleton holding extra listeners in public, mutable ArrayLists with no locking.
 * RegistrationUtil notifies each onRegistrationListeners entry after its default listener.
 */
package common.awssnspush.util;

import common.awssnspush.OnMessageReceivedListener;
import common.awssnspush.OnRegistrationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 追加イベントリスナの保持.
 */
public class ExtraListenerHolder {
    /**
     * instance.
     */
    private static final ExtraListenerHolder sInstance = new ExtraListenerHolder();

    /**
     * OnRegistrationListener.
     */
    public List<OnRegistrationListener> onRegistrationListeners = new ArrayList<>();

    /**
     * OnMessageReceivedListener.
     */
    public List<OnMessageReceivedListener> onMessageReceivedListeners = new ArrayList<>();

    /**
     * instance取得.
     * @return instance
     */
    public static ExtraListenerHolder getInstance() {
        return sInstance;
    }
}
