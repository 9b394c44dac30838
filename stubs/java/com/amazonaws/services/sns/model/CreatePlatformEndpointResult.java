// Stand-in for the AWS SNS SDK (not served): the CreatePlatformEndpoint result.
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointResult {
	private String endpointArn;

	public String getEndpointArn() {
		return endpointArn;
	}

	public void setEndpointArn(String endpointArn) {
		this.endpointArn = endpointArn;
	}
}
