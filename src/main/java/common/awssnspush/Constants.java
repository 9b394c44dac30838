package common.awssnspush;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

/**
 * Constant values used in AWS integration
 */
public class Constants {

    /**
     * Cognito region
     */
    public static final Regions COGNITO_REGIONS = Regions.US_EAST_1;

    /**
     * SNS region
     */
    public static final Region SNS_REGION = Region.getRegion(Regions.US_EAST_1);

    /**
     * Extra key for the sender ID
     */
    public final static String EXTRAS_SENDER_ID = "senderId";
}
