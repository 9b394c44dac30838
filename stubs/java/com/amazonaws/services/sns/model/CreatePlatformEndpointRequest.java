// Stand-in for the AWS SNS SDK (not served): the CreatePlatformEndpoint request.
package com.amazonaws.services.sns.model;

/**
 * Unlike the SDK request, this one has no Attributes map or fluent with-setters.
 */
public class CreatePlatformEndpointRequest {
	private String platformApplicationArn;
	private String token;
	private String customUserData;

	public String getPlatformApplicationArn() {
		return platformApplicationArn;
	}

	public void setPlatformApplicationArn(String platformApplicationArn) {
		this.platformApplicationArn = platformApplicationArn;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCustomUserData() {
		return customUserData;
	}

	public void setCustomUserData(String customUserData) {
		this.customUserData = customUserData;
	}
}
