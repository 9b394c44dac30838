// Stand-in for the AWS SNS SDK (not served): AWS's push service is not rebuilt; an in-memory SNS shared by the whole process keeps platform endpoints (attributes Token, Enabled, CustomUserData) and topic subscriptions.
package com.amazonaws.services.sns;

import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import common.dbgutil.Loj;

public class AmazonSNSClient {
	private static final String TAG = "AmazonSNSClient";
	private static final String ATTR_TOKEN = "Token";
	private static final String ATTR_ENABLED = "Enabled";
	private static final String ATTR_CUSTOM_USER_DATA = "CustomUserData";

	/**
	 * Endpoints and subscriptions live in these static maps, shared by every client in the process
	 * and lost when it ends, whereas SNS keeps them on the service.
	 */
	private static final Object LOCK = new Object();
	/** Endpoint ARN -> attributes. */
	private static final Map<String, Map<String, String>> ENDPOINTS = new HashMap<String, Map<String, String>>();
	/** Endpoint ARN -> its platform application ARN. */
	private static final Map<String, String> ENDPOINT_APPS = new HashMap<String, String>();
	/** Subscription ARN -> {topic ARN, protocol, endpoint}. */
	private static final Map<String, String[]> SUBSCRIPTIONS = new HashMap<String, String[]>();

	private final AWSCredentialsProvider credentialsProvider;
	private Region region;

	public AmazonSNSClient(AWSCredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}

	/**
	 * The region, like the credentials, only reaches the log here; the SDK client would send
	 * signed requests to that region.
	 */
	public void setRegion(Region region) {
		this.region = region;
	}

	/** Idempotent per application and token: the endpoint already made for the token is answered again, unchanged. */
	public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
		String appArn = request.getPlatformApplicationArn();
		String token = request.getToken();
		if (TextUtils.isEmpty(appArn) || TextUtils.isEmpty(token)) {
			// The SDK reports this as an InvalidParameterException from the service, not an
			// IllegalArgumentException thrown before any request.
			throw new IllegalArgumentException("Invalid parameter: PlatformApplicationArn and Token are required");
		}
		String arn = null;
		synchronized (LOCK) {
			for (Map.Entry<String, Map<String, String>> e : ENDPOINTS.entrySet()) {
				// Matching ignores CustomUserData, so a second call with other user data answers
				// the old endpoint, where SNS rejects differing attributes as an invalid
				// parameter.
				if (appArn.equals(ENDPOINT_APPS.get(e.getKey())) && token.equals(e.getValue().get(ATTR_TOKEN))) {
					arn = e.getKey();
					break;
				}
			}
			if (arn == null) {
				arn = endpointArnPrefix(appArn) + UUID.randomUUID();
				Map<String, String> attrs = new HashMap<String, String>();
				attrs.put(ATTR_TOKEN, token);
				attrs.put(ATTR_ENABLED, "true");
				if (request.getCustomUserData() != null) {
					attrs.put(ATTR_CUSTOM_USER_DATA, request.getCustomUserData());
				}
				ENDPOINTS.put(arn, attrs);
				ENDPOINT_APPS.put(arn, appArn);
			}
		}
		Loj.d(TAG, "createPlatformEndpoint " + arn + " (" + region + ", " + credentialsProvider + ")");
		CreatePlatformEndpointResult result = new CreatePlatformEndpointResult();
		result.setEndpointArn(arn);
		return result;
	}

	public GetEndpointAttributesResult getEndpointAttributes(GetEndpointAttributesRequest request) {
		GetEndpointAttributesResult result = new GetEndpointAttributesResult();
		synchronized (LOCK) {
			result.setAttributes(new HashMap<String, String>(endpoint(request.getEndpointArn())));
		}
		return result;
	}

	public void setEndpointAttributes(SetEndpointAttributesRequest request) {
		synchronized (LOCK) {
			endpoint(request.getEndpointArn()).putAll(request.getAttributes());
		}
		Loj.d(TAG, "setEndpointAttributes " + request.getEndpointArn() + " " + request.getAttributes().keySet());
	}

	/** Subscribing the same endpoint to the same topic again answers the existing subscription. */
	public SubscribeResult subscribe(String topicArn, String protocol, String endpoint) {
		String arn = null;
		synchronized (LOCK) {
			for (Map.Entry<String, String[]> e : SUBSCRIPTIONS.entrySet()) {
				String[] s = e.getValue();
				if (s[0].equals(topicArn) && s[1].equals(protocol) && s[2].equals(endpoint)) {
					arn = e.getKey();
					break;
				}
			}
			if (arn == null) {
				arn = topicArn + ":" + UUID.randomUUID();
				SUBSCRIPTIONS.put(arn, new String[] {topicArn, protocol, endpoint});
			}
		}
		Loj.d(TAG, "subscribe " + endpoint + " to " + topicArn + ": " + arn);
		SubscribeResult result = new SubscribeResult();
		result.setSubscriptionArn(arn);
		return result;
	}

	/** A subscription this in-memory service never saw (e.g. one kept from an earlier run) is already gone. */
	public void unsubscribe(String subscriptionArn) {
		boolean removed;
		synchronized (LOCK) {
			removed = SUBSCRIPTIONS.remove(subscriptionArn) != null;
		}
		Loj.d(TAG, "unsubscribe " + subscriptionArn + (removed ? "" : " (unknown)"));
	}

	/** Call with LOCK held. */
	private static Map<String, String> endpoint(String endpointArn) {
		Map<String, String> attrs = ENDPOINTS.get(endpointArn);
		if (attrs == null) {
			throw new NotFoundException("Endpoint does not exist: " + endpointArn);
		}
		return attrs;
	}

	/** arn:aws:sns:REGION:ACCOUNT:app/PLATFORM/NAME -> arn:aws:sns:REGION:ACCOUNT:endpoint/PLATFORM/NAME/ */
	private static String endpointArnPrefix(String appArn) {
		int i = appArn.indexOf(":app/");
		if (i < 0) {
			return appArn + "/endpoint/";
		}
		return appArn.substring(0, i) + ":endpoint/" + appArn.substring(i + ":app/".length()) + "/";
	}
}
