package common.awssnspush.aws;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.AmazonSNSClient;

import common.awssnspush.Constants;
import common.awssnspush.R;

/**
 * Factory for {@link AwsUtil}
 */
public class AwsUtilFactory {

    /**
     * Create {@link AwsUtil} instance with string resources values.
     * @param context Context to obtain string resources
     * @return {@link AwsUtil} instance.
     */
    public static AwsUtil createInstance(Context context) {
        String platformAppArn = context.getString(R.string.push__sns_application_arn);
        String poolId = context.getString(R.string.push__cognito_identity_pool_id);

        // Credentials come from the Cognito identity pool with caching, built on the application
        // context so that the provider does not hold the caller.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), // Context
                poolId,
                Constants.COGNITO_REGIONS // Region
        );

        AmazonSNSClient snsClient = new AmazonSNSClient(credentialsProvider);
        // The SNS region has to match the region of the platform application ARN, or endpoint
        // calls against it will fail.
        snsClient.setRegion(Constants.SNS_REGION);
        return new AwsUtil(platformAppArn, snsClient);
    }
}
