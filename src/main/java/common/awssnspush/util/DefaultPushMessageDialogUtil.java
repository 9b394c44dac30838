/*
 * Turns a push message's data Bundle into a PushDialogActivity launch. It pulls the body, title,
 * message ID, Block-button flag and click intent out of the Bundle and starts the activity from
 * the stored context.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import common.awssnspush.activity.PushDialogActivity;

public class DefaultPushMessageDialogUtil extends DefaultPushMessageUtilBase {

    public DefaultPushMessageDialogUtil(@NonNull Context context) {
        super(context);
    }

    public void startDialogActivity(Bundle data) {
        String body = data.getString(DefaultPushMessageConstants.MSG_KEY_BODY);
        // getContentTitle returns null when the message has no title; the dialog then has none.
        CharSequence title = getContentTitle(data);
        String messageId = data.getString(DefaultPushMessageConstants.MSG_KEY_MESSAGE_ID);
        // Only the exact string "true" enables Block. "TRUE", "1" or a missing key leave it off.
        boolean showBlockButton = "true".equals(data.getString(DefaultPushMessageConstants.MSG_KEY_SHOW_BLOCK_BUTTON));
        Intent onClickIntent = getOnClickIntent(data);

        // The title is turned into a String only when present, so a null title reaches the
        // activity as null.
        Intent intent = PushDialogActivity.createIntent(mContext, title != null ? title.toString() : null,
                body, messageId, showBlockButton, onClickIntent);
        mContext.startActivity(intent);
    }
}
