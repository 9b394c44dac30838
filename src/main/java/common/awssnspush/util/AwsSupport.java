package common.awssnspush.util;

import java.util.Map;

import org.json.JSONException;

/**
 * Amazon SNS operations used during registration. Each returns an ARN the caller keeps for later
 * update or unsubscribe calls.
 */
public interface AwsSupport {
    /**
     * Registers the application to Amazon SNS with a platform token.
     *
     * @return the endpoint ARN
     */
    String registerSnsEndpoint(String token, Map<String, String> deviceAttributes) throws JSONException;

    /**
     * It updates an existing endpoint with a platform token.
     *
     * @return the endpoint ARN
     */
    String updateSnsEndpoint(String endpointArn, String token, Map<String, String> deviceAttributes) throws JSONException;

    /**
     * It subscribes an endpoint to a topic.
     */
    String subscribe(String topicArn, String endpointArn);

    /**
     * It unsubscribes a subscription.
     */
    void unsubscribe(String subscriptionArn);
}
