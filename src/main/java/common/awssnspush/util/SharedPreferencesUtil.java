/*
 * Persists push-registration state (a token, an endpoint, topic and subscription ARNs, an install
 * referrer and an endpoint update time) in one app-private preferences file. Each getter reads one
 * key with a fixed default. Each setter writes that key through its own editor with apply(), so
 * the in-memory value changes at once while the disk write happens in the background. Setters
 * called in a row are committed separately, not as one unit.
 */
package common.awssnspush.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /**
     * Preferences file name; changing it would leave previously stored values in the old file.
     */
    private static final String NAME = "push";
    private static final String KEY_GCM_TOKEN = "gcmToken";
    private static final String KEY_SNS_ENDPOINT = "snsEndpoint";
    private static final String KEY_SNS_ENDPOINT_LAST_UPDATED = "snsEndpointLastUpdated";
    private static final String KEY_SNS_SUBSCRIBE_TOPIC_ARN = "snsSubscribeTopicArn";
    private static final String KEY_SNS_TOPIC_SUBSCRIPTION_ARN = "snsTopicSubscriptionArn";
    private static final String KEY_INSTALL_REFERRER = "installReferrer";
    /**
     * Obtained once in the constructor and shared by every accessor.
     */
    private SharedPreferences mPrefs;

    public SharedPreferencesUtil(Context context) {
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getGcmToken() {
        // Returns null until a token has been stored.
        return mPrefs.getString(KEY_GCM_TOKEN, null);
    }

    public void putGcmToken(String gcmToken) {
        mPrefs.edit().putString(KEY_GCM_TOKEN, gcmToken).apply();
    }

    public String getSnsEndpoint() {
        return mPrefs.getString(KEY_SNS_ENDPOINT, null);
    }

    public void putSnsEndpoint(String snsEndpoint) {
        mPrefs.edit().putString(KEY_SNS_ENDPOINT, snsEndpoint).apply();
    }

    public String getSubscribeTopicArn() {
        return mPrefs.getString(KEY_SNS_SUBSCRIBE_TOPIC_ARN, null);
    }

    public void putSubscribeTopicArn(String subscribeTopicArn) {
        mPrefs.edit().putString(KEY_SNS_SUBSCRIBE_TOPIC_ARN, subscribeTopicArn).apply();
    }

    public String getSnsTopicSubscriptionArn() {
        return mPrefs.getString(KEY_SNS_TOPIC_SUBSCRIPTION_ARN, null);
    }

    public void putSnsTopicSubscriptionArn(String snsTopicSubscriptionArn) {
        mPrefs.edit().putString(KEY_SNS_TOPIC_SUBSCRIPTION_ARN, snsTopicSubscriptionArn).apply();
    }

    public String getInstallReferrer() {
        return mPrefs.getString(KEY_INSTALL_REFERRER, null);
    }

    public void putInstallReferrer(String referrer) {
        mPrefs.edit().putString(KEY_INSTALL_REFERRER, referrer).apply();
    }

    public long getSnsEndpointLastUpdated() {
        // -1 means no update time has been stored yet.
        return mPrefs.getLong(KEY_SNS_ENDPOINT_LAST_UPDATED, -1);
    }

    public void putSnsEndpointLastUpdated(long time) {
        mPrefs.edit().putLong(KEY_SNS_ENDPOINT_LAST_UPDATED, time).apply();
    }
}
