/*
 * Builds a GcmUtil with the sender ID from the push__sender_id string resource.
 */
package common.awssnspush.gcm;

import android.content.Context;

import common.awssnspush.R;

public class GcmUtilFactory {
    public static GcmUtil createInstance(Context context) {
        return new GcmUtil(context, context.getString(R.string.push__sender_id));
    }
}
