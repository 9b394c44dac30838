// Stand-in for the AWS SNS SDK (not served): thrown for an endpoint ARN the in-memory SNS does not know.
package com.amazonaws.services.sns.model;

/**
 * Here this is a plain RuntimeException, unlike the SDK's AmazonServiceException subclass.
 */
public class NotFoundException extends RuntimeException {
	public NotFoundException(String message) {
		super(message);
	}
}
