/*
 * Wraps one SNS client and one platform application ARN to create, refresh, subscribe and
 * unsubscribe device endpoints. Every call reads the client through getSnsClient, and exceptions
 * from the client propagate to the caller, apart from the not-found case in updateSnsEndpoint.
 * updateSnsEndpoint reads the endpoint's stored attributes and rewrites them only when they have
 * drifted. If the endpoint no longer exists, it falls back to registerSnsEndpoint.
 */
package common.awssnspush.aws;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import common.awssnspush.util.AwsSupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link AwsSupport} implementation using the AWS SNS client.
 */
public class AwsUtil implements AwsSupport {

    private static final String ATTRS_CUSTOM_USER_DATA = "CustomUserData";
    private static final String ATTRS_ENABLED = "Enabled";
    private static final String ATTRS_TOKEN = "Token";

    private String mApplicationArn;
    private AmazonSNSClient mSnsClient;

    /**
     * Initialize {@link AwsUtil}.
     *
     * @param applicationArn Platform Application ARN
     * @param snsClient {@link AmazonSNSClient} instance
     */
    public AwsUtil(@NonNull String applicationArn, @NonNull AmazonSNSClient snsClient) {
        mApplicationArn = applicationArn;
        mSnsClient = snsClient;
    }

    /**
     * Creates an endpoint for the token under the application ARN and returns the new endpoint
     * ARN. Custom user data is attached only when the map is non-null.
     */
    @Override
    public String registerSnsEndpoint(String token,
                                      Map<String, String> customUserData) throws JSONException {
        AmazonSNSClient snsClient = getSnsClient();

        CreatePlatformEndpointRequest request = new CreatePlatformEndpointRequest();
        request.setPlatformApplicationArn(getApplicationArn());
        request.setToken(token);
        if (customUserData != null) {
            request.setCustomUserData(createCustomUserData(customUserData));
        }
        CreatePlatformEndpointResult result = snsClient.createPlatformEndpoint(request);
        return result.getEndpointArn();
    }

    @Override
    public String updateSnsEndpoint(String endpointArn, String token, Map<String, String> customUserData)
            throws JSONException {
        AmazonSNSClient snsClient = getSnsClient();
        try {
            GetEndpointAttributesRequest r = new GetEndpointAttributesRequest();
            r.setEndpointArn(endpointArn);
            Map<String, String> attrs = snsClient.getEndpointAttributes(r).getAttributes();

            // TextUtils.equals treats two nulls as equal. With a matching token and Enabled
            // "true", no request is sent. A changed token, or an Enabled value that is "false" or
            // missing, rewrites both attributes together.
            if (!TextUtils.equals(token, attrs.get(ATTRS_TOKEN))
                    || !("true".equalsIgnoreCase(attrs.get(ATTRS_ENABLED)))) {
                Map<String, String> updateAttrs = new HashMap<>();
                updateAttrs.put(ATTRS_TOKEN, token);
                updateAttrs.put(ATTRS_ENABLED, "true");
                setEndpointAttributes(endpointArn, updateAttrs);
            }
        } catch (NotFoundException e) {
            // The endpoint was deleted, so a fresh one is created with a new ARN. Callers must
            // store the returned ARN, not the one they passed in. This is the only path that uses
            // customUserData.
            endpointArn = registerSnsEndpoint(token, customUserData);
        }
        return endpointArn;
    }

    /**
     * Sends only the attributes in the map for the given endpoint.
     */
    public void setEndpointAttributes(String endpointArn, Map<String, String> attrs) {
        AmazonSNSClient snsClient = getSnsClient();
        SetEndpointAttributesRequest r = new SetEndpointAttributesRequest();
        r.setEndpointArn(endpointArn);
        r.setAttributes(attrs);
        snsClient.setEndpointAttributes(r);
    }


    /**
     * Null values become "" so every key is still written, e.g. {"user": null} becomes
     * {"user":""}. An empty map yields "{}".
     */
    private String createCustomUserData(Map<String, String> source) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : source.keySet()) {
            String value = source.get(key);
            if (value == null) {
                value = "";
            }
            json.put(key, value);
        }
        return json.toString();
    }

    public AmazonSNSClient getSnsClient() {
        return mSnsClient;
    }

    public String getApplicationArn() {
        return mApplicationArn;
    }

    @Override
    public String subscribe(String topicArn, String endpointArn) {
        AmazonSNSClient snsClient = getSnsClient();
        // The "application" protocol subscribes the endpoint ARN to the topic. The returned
        // subscription ARN is the value unsubscribe expects.
        SubscribeResult result = snsClient.subscribe(topicArn, "application", endpointArn);
        return result.getSubscriptionArn();
    }

    @Override
    public void unsubscribe(String subscriptionArn) {
        getSnsClient().unsubscribe(subscriptionArn);
    }
}
