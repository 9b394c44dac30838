/*
 * Holds the Context and the two Bundle readers shared by subclasses such as
 * DefaultPushMessageNotificationUtil: the intent run on tap and the title to display.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Push util base.
 */
public abstract class DefaultPushMessageUtilBase implements DefaultPushMessageConstants{
    /** context. */
    protected Context mContext;

    /**
     * コンストラクタ.
     * @param context context
     */
    public DefaultPushMessageUtilBase(@NonNull Context context) {
        mContext = context;
    }

    /**
     * 通知結果をクリックしたときのイベント取得.
     * @param data extra data
     * @return Intent
     */
    protected Intent getOnClickIntent(Bundle data) {
        // A non-empty link_url opens that URI with ACTION_VIEW. Otherwise the app's launch intent
        // is used, which is null when the package has no launcher activity.
        String linkUrl = data.getString("link_url");
        Intent result;
        if (!TextUtils.isEmpty(linkUrl)) {
            result = new Intent(Intent.ACTION_VIEW);
            result.setData(Uri.parse(linkUrl));
        } else {
            result = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        }
        return result;
    }

    /**
     * 表示タイトルの取得.
     * @param data extra data
     * @return タイトル
     */
    protected CharSequence getContentTitle(Bundle data) {
        CharSequence title;
        // Only the exact string "1" selects the app label. The label resource is preferred so the
        // label is localized, with the non-localized label as fallback. Any other flag uses the
        // title extra, which may be null.
        if ("1".equals(data.getString("display_app_name_flag"))) {
            int resourceId = mContext.getApplicationInfo().labelRes;
            title = resourceId != 0 ? mContext.getText(resourceId) : mContext.getApplicationInfo().nonLocalizedLabel;
        } else {
            title = data.getString("title");
        }
        return title;
    }
}
