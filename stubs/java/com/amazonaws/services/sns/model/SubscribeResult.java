// Stand-in for the AWS SNS SDK (not served): the Subscribe result.
package com.amazonaws.services.sns.model;

public class SubscribeResult {
	private String subscriptionArn;

	public String getSubscriptionArn() {
		return subscriptionArn;
	}

	public void setSubscriptionArn(String subscriptionArn) {
		this.subscriptionArn = subscriptionArn;
	}
}
