/*
 * Keeps the device registered for SNS push. It obtains a GCM token, creates or refreshes an SNS
 * endpoint for it, and subscribes that endpoint to the configured topic. Token, endpoint and
 * subscription are stored in SharedPreferencesUtil. Results and errors are posted to the supplied
 * Handler, which calls the default listener and then each extra registration listener in
 * ExtraListenerHolder. The second constructor takes every collaborator directly so they can be
 * replaced.
 */
package common.awssnspush.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import common.awssnspush.OnRegistrationListener;
import common.awssnspush.aws.AwsUtilFactory;
import common.awssnspush.gcm.GcmUtilFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * RegistrationUtil.
 */
public class RegistrationUtil {
    /** shared preference. */
    private SharedPreferencesUtil mSharedPreferenceUtil;

    /**
     * OnRegistrationListener.
     */
    private OnRegistrationListener mDefaultListener;

    /** AwsSupport. */
    private AwsSupport mAwsSupport;

    /** GcmSupport. */
    private GcmSupport mGcmSupport;

    /** sns endpoint update interval. */
    private long mSnsEndpointUpdateInterval = 24 * 60 * 60 * 1000; //24時間

    /** Handler. */
    private Handler mHandler;

    /**
     * トピック名.
     */
    private String mTopicArn;

    /**
     * コンストラクタ.
     * @param context context
     * @param handler for callback
     * @param topicArn topicArn
     */
    public RegistrationUtil(@NonNull Context context, @NonNull Handler handler, @NonNull String topicArn) {
        // Builds the collaborators from factories; the Handler decides which thread runs the
        // listener callbacks.
        mSharedPreferenceUtil = new SharedPreferencesUtil(context);
        mDefaultListener = new DefaultOnRegistrationListener(context);
        mAwsSupport = AwsUtilFactory.createInstance(context);
        mGcmSupport = GcmUtilFactory.createInstance(context);
        mHandler = handler;
        mTopicArn = topicArn;
    }

    /**
     * コンストラクタ.
     * @param sharedPreferenceUtil SharedPreferencesUtil
     * @param listener OnRegistrationListener
     * @param awsSupport AwsSupport
     * @param gcmSupport GcmSupport
     * @param handler for callback
     * @param topicArn topicArn
     */
    public RegistrationUtil(
            @NonNull SharedPreferencesUtil sharedPreferenceUtil,
            @NonNull OnRegistrationListener listener,
            @NonNull AwsSupport awsSupport,
            @NonNull GcmSupport gcmSupport,
            @NonNull Handler handler,
            @NonNull String topicArn) {
        mSharedPreferenceUtil = sharedPreferenceUtil;
        mDefaultListener = listener;
        mAwsSupport = awsSupport;
        mGcmSupport = gcmSupport;
        mHandler = handler;
        mTopicArn = topicArn;
    }


    /**
     * トークンのリフレッシュ.
     */
    public void refreshToken() {
        // Clearing the stored token and endpoint sends registerTokenThrowsException down the
        // create-endpoint path instead of an update.
        mSharedPreferenceUtil.putGcmToken(null);
        mSharedPreferenceUtil.putSnsEndpoint(null);
        registerToken();
    }

    /**
     * 必要な場合のみ、トークン/Push Endpointの取得.
     */
    public void registerToken() {
        try {
            // Any exception, checked or runtime, is reported to the listeners through the Handler
            // instead of reaching the caller.
            registerTokenThrowsException();
        } catch (Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRegistrationError(e);
                }
            });
        }
    }

    /**
     * 必要な場合のみ、トークン/Endpointの取得.
     *
     * @throws IOException IOException
     * @throws JSONException JSONException
     */
    public void registerTokenThrowsException() throws IOException, JSONException {
        Map<String, String> attrs = new HashMap<>();
        // The install referrer is sent as an endpoint attribute on both create and update.
        attrs.put("referrer", mSharedPreferenceUtil.getInstallReferrer());
        String gcmToken = mGcmSupport.registerGcmToken();

        String endpoint = mSharedPreferenceUtil.getSnsEndpoint();
        // With no stored endpoint, a new one is created and its update time recorded.
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = mAwsSupport.registerSnsEndpoint(gcmToken, attrs);
            mSharedPreferenceUtil.putSnsEndpointLastUpdated(System.currentTimeMillis());
        } else {
            String savedToken = mSharedPreferenceUtil.getGcmToken();
            long lastUpdated = mSharedPreferenceUtil.getSnsEndpointLastUpdated();
            long now = System.currentTimeMillis();
            boolean needToUpdateSns;
            // An existing endpoint is updated when the token differs from the stored one or the
            // last update is over 24 hours old. For example, an update 25 hours ago gives
            // 90,000,000 ms, above the 86,400,000 ms interval.
            if ( !TextUtils.equals(gcmToken, savedToken)
                    || (now - lastUpdated) > mSnsEndpointUpdateInterval
                    ) {
                needToUpdateSns = true;
            } else {
                needToUpdateSns = false;
            }

            if (needToUpdateSns){
                endpoint = mAwsSupport.updateSnsEndpoint(endpoint, gcmToken, attrs);
                mSharedPreferenceUtil.putSnsEndpointLastUpdated(System.currentTimeMillis());
            }
        }

        // Runs before the token and endpoint are saved, so subscribeTopic compares against the
        // previously stored endpoint. If subscribing throws, nothing below runs and the new values
        // are not persisted.
        subscribeTopic(endpoint);

        mSharedPreferenceUtil.putGcmToken(gcmToken);
        mSharedPreferenceUtil.putSnsEndpoint(endpoint);

        final String registeredEndpoint = endpoint;
        // Success is posted to the Handler's thread, the same way errors are in registerToken.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRegistration(gcmToken, registeredEndpoint);
            }
        });
    }

    /**
     * Aligns the stored subscription with mTopicArn and the endpoint. Any stored subscription is
     * removed first. The endpoint is then subscribed to mTopicArn and both ARNs recorded, but only
     * when mTopicArn is non-empty; an empty mTopicArn leaves no subscription.
     */
    public void subscribeTopic(String endpoint) {
        String subscribeTopicArn = mSharedPreferenceUtil.getSubscribeTopicArn();
        // A matching stored topic skips subscribing while the endpoint is the one stored with it.
        if (subscribeTopicArn != null && subscribeTopicArn.equals(mTopicArn)
                && TextUtils.equals(endpoint, mSharedPreferenceUtil.getSnsEndpoint())) {
            // サブスクライブ済みなので何も変更なし.
            return;
        }

        // トピック設定が変更された場合、または設定されていない場合.
        if (!TextUtils.isEmpty(subscribeTopicArn)) {
            // 以前の設定を削除
            String arn = mSharedPreferenceUtil.getSnsTopicSubscriptionArn();
            // Unsubscribes by the stored subscription ARN, then clears both stored values before
            // any new subscription is attempted.
            mAwsSupport.unsubscribe(arn);

            mSharedPreferenceUtil.putSubscribeTopicArn(null);
            mSharedPreferenceUtil.putSnsTopicSubscriptionArn(null);
        }

        if (!TextUtils.isEmpty(mTopicArn)) {
            String subscriptionArn = mAwsSupport.subscribe(mTopicArn, endpoint);
            mSharedPreferenceUtil.putSubscribeTopicArn(mTopicArn);
            mSharedPreferenceUtil.putSnsTopicSubscriptionArn(subscriptionArn);
        }
    }

    /**
     * 登録
     * @param gcmToken gcm token
     * @param endpoint endpoint
     */
    private void onRegistration(String gcmToken, String endpoint) {
        // The default listener is called first, then each extra listener in list order;
        // onRegistrationError uses the same order.
        mDefaultListener.onRegistration(gcmToken, endpoint);
        for (OnRegistrationListener listener: ExtraListenerHolder.getInstance().onRegistrationListeners) {
            listener.onRegistration(gcmToken, endpoint);
        }
    }

    /**
     * 登録時にエラーが発生した場合.
     * @param e Error
     */
    private void onRegistrationError(Exception e) {
        mDefaultListener.onRegistrationError(e);
        for (OnRegistrationListener listener: ExtraListenerHolder.getInstance().onRegistrationListeners) {
            listener.onRegistrationError(e);
        }
    }
}
