// Stand-in for the AWS SDK core (not served): the type of the credentials handed to a service client; the stand-in services need no signed requests.
package com.amazonaws.auth;

/**
 * Unlike the SDK's interface, it declares no getCredentials or refresh.
 */
public interface AWSCredentialsProvider {
}
