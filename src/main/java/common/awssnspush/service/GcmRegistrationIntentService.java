/*
 * Registers or refreshes the GCM token on the IntentService worker thread. It does this through a
 * RegistrationUtil given a main-thread Handler and the SNS topic ARN matching the device language.
 * Intents made by createRefreshIntent carry ACTION_REFRESH and call refreshToken, and any other
 * intent calls registerToken. The topic ARN is chosen once in onCreate, so a later language change
 * applies only when the service is created again.
 */
package common.awssnspush.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import common.awssnspush.R;
import common.awssnspush.util.RegistrationUtil;

public class GcmRegistrationIntentService extends IntentService {

    private static final String TAG = GcmRegistrationIntentService.class.getSimpleName();

    private static final String ACTION_REFRESH = "action.refresh";

    private RegistrationUtil mRegistrationUtil;

    public GcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRegistrationUtil = new RegistrationUtil(
                this,
                new Handler(Looper.getMainLooper()),
                getSuitableTopicArn()
        );
    }

    /**
     * To create a refresh intent of GCM token
     *
     * @param context Context
     * @return a refresh intent of GCM token
     */
    public static Intent createRefreshIntent(Context context) {
        Intent intent = new Intent(context, GcmRegistrationIntentService.class);
        intent.setAction(ACTION_REFRESH);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // TAG is a static string shared by every instance, so locking on it keeps any two register
        // or refresh runs in the process from overlapping.
        synchronized (TAG) {
            if (ACTION_REFRESH.equals(action)) {
                mRegistrationUtil.refreshToken();
            } else {
                mRegistrationUtil.registerToken();
            }
        }
    }

    /**
     * Get AWS SNS topic ARN suitable to the current app locale.
     *
     * @return AWS SNS topic ARN
     */
    public String getSuitableTopicArn() {
        Resources resources = getResources();
        String[] topicArns = resources.getStringArray(R.array.push__topic_arns);
        String[] topicLangs = resources.getStringArray(R.array.push__topic_langs);
        String currentLang = resources.getConfiguration().locale.getLanguage();
        // Expects push__topic_langs to hold one language per ARN at the same index, and the first
        // match wins. With langs {"en","ja"} and a ja locale, the second ARN is returned.
        for (int i = 0; i < topicArns.length; i++) {
            String topicArn = topicArns[i];
            if (TextUtils.equals(topicLangs[i], currentLang)) {
                return topicArn;
            }
        }
        // With no language match, the first ARN is the fallback. An empty ARN array gives null.
        String defaultTopicArn = null;
        if (topicArns.length > 0) {
            defaultTopicArn = topicArns[0];
        }
        return defaultTopicArn;
    }
}
