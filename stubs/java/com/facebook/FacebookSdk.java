/*
 * Stand-in for the Facebook SDK for Android, which this host cannot run: sign-in and sharing need
 * the Facebook app or its servers, and no single SDK version has both the legacy
 * com.facebook.android classes and the 4.x classes the code calls. With no account on this device,
 * every login and share reports an error to the caller's callback. Only a test, through
 * setTestAccessToken, may sign an account in, so that login and share succeed.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static String sTestAccessToken;

	private FacebookSdk() {
	}

	/** Nothing to set up: there is no Facebook app or server to reach. */
	public static void sdkInitialize(Context applicationContext) {
	}

	/** For tests only: signs in an account with this token; null (the default) signs it out. */
	public static void setTestAccessToken(String accessToken) {
		sTestAccessToken = accessToken;
	}

	/** The token of the account a test signed in, or null when there is none. */
	public static String getTestAccessToken() {
		return sTestAccessToken;
	}
}
