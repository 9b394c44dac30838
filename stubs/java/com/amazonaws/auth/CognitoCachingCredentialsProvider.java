// Stand-in for AWS Cognito credentials (not served): AWS's sign-in service is not rebuilt; this only names the identity pool and region for the in-memory stand-in clients.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

import common.dbgutil.Loj;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
	private final String identityPoolId;
	private final Regions region;

	public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
		this.identityPoolId = identityPoolId;
		this.region = region;
		Loj.d("CognitoCachingCredentialsProvider", "identity pool " + identityPoolId + " in " + region.getName());
	}

	@Override
	public String toString() {
		return "Cognito[" + identityPoolId + " " + region.getName() + "]";
	}
}
