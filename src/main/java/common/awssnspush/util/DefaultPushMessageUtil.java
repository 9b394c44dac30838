/*
 * Decides how an incoming push is presented. handleMessage reads the display_type extra as a bit
 * mask and the optional displayTime extra. A time still in the future hands the whole message to
 * GcmUtil.scheduleMessage. Otherwise the set bits select a notification, the dialog activity and
 * an app launch, in that order. Returning false leaves the message for other listeners.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import common.awssnspush.gcm.GcmUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Push通知関連ユーティリティ.
 */
public class DefaultPushMessageUtil implements DefaultPushMessageConstants{
    /**
     * notification util.
     */
    private DefaultPushMessageNotificationUtil mNotificationUtil;

    /**
     * dialog util.
     */
    private DefaultPushMessageDialogUtil mDialogUtil;

    /** context. */
    private Context mContext;

    /** gcm util. */
    private GcmUtil mGcmUtil;

    /** 表示日時フォーマット. */
    private DateFormat mDisplayTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    /**
     * コンストラクタ.
     * @param context context
     * @param gcmUtil GcmUtil
     */
    public DefaultPushMessageUtil(@NonNull Context context, @NonNull GcmUtil gcmUtil) {
        mContext = context;
        mGcmUtil = gcmUtil;
        mNotificationUtil = new DefaultPushMessageNotificationUtil(context);
        mDialogUtil = new DefaultPushMessageDialogUtil(context);
    }

    /**
     * メッセージ受信時の処理.
     * @param from from
     * @param data extra data
     * @return 処理された場合は true
     */
    public boolean handleMessage(String from, Bundle data) {
        // A missing or non-numeric display_type yields -1, which returns false so the message is
        // not claimed.
        int displayType = getDisplayType(data);
        if (displayType == -1) {
            return false;
        }
        // Values of 16 and above are rejected. Below that, bit 1 means a notification, bit 2 the
        // dialog and bit 4 an app launch, so "5" shows a notification and starts the app.
        if (displayType >= 16) {
            //unsupported
            return false;
        }

        // 表示日時の取得.
        long displayTime = getDisplayScheduleTime(data);

        // A parsed time still ahead of now defers the message. A missing or unparseable time, or
        // one already past, displays at once.
        if (displayTime != -1 && System.currentTimeMillis() < displayTime) {
            // 受信時が表示時間前の場合はスケジューリング.
            mGcmUtil.scheduleMessage(from, data, displayTime);
        } else {
            if ((displayType & 1) > 0) {
                mNotificationUtil.showNotification(data);
            }

            if ((displayType & 2) > 0) {
                mDialogUtil.startDialogActivity(data);
            }

            if ((displayType & 4) > 0) {
                startMainActivity(data);
            }
        }

        // A scheduled message also counts as handled.
        return true;
    }

    /**
     * メインアプリを起動.
     * @param data extra data
     */
    private void startMainActivity(Bundle data) {
        PackageManager packageManager = mContext.getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then nothing is started.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
        if (launchIntent != null) {
            mContext.startActivity(launchIntent);
        }
    }

    /**
     * 表示方式の取得.
     * @param data extra data
     * @return 表示方式
     */
    private int getDisplayType(Bundle data) {
        String displayType = data.getString("display_type");
        int result = -1;
        if (displayType != null) {
            try {
                result = Integer.parseInt(displayType);
            } catch (RuntimeException e) {
                //nop
            }
        }
        return result;
    }

    /**
     * 表示時刻取得.
     * @param data extra data
     * @return 表示時刻(存在しない場合は-1)
     */
    private long getDisplayScheduleTime(Bundle data) {
        long displayTime = -1;
        // The value is parsed as "yyyy-MM-dd HH:mm" in the device's default time zone. A string in
        // any other shape leaves -1, so the message is shown immediately.
        if (data.containsKey("displayTime")) {
            String displayTimeString = data.getString("displayTime");
            try {
                Date displayTimeDate = mDisplayTimeFormat.parse(displayTimeString);
                displayTime = displayTimeDate.getTime();
            } catch (ParseException e) {
                //nop
            }
        }
        return displayTime;
    }

}
