package common.awssnspush;

/**
 * Called when registration notification to SNS is succeeded or failed.
 */
public interface OnRegistrationListener {

    /**
     * Called when registration process to SNS is succeeded.
     *
     * @param token       token to register SNS
     * @param endpointArn endpoint ARN
     */
    void onRegistration(String token, String endpointArn);

    /**
     * Called when registration process to SNS is failed.
     *
     * @param e exception
     */
    void onRegistrationError(Exception e);
}
