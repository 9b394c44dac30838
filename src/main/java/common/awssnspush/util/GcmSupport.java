package common.awssnspush.util;

import android.os.Bundle;

import java.io.IOException;

/**
 * GCM 対応クラス.
 */
public interface GcmSupport {
    /**
     * GCMトークン取得.
     * @return トークン
     * @throws IOException IOException
     */
    String registerGcmToken() throws IOException;

    /**
     * メッセージスケジューリング.
     * @param from from
     * @param data extra data
     * @param time 時間
     */
    void scheduleMessage(String from, Bundle data, long time);
}
