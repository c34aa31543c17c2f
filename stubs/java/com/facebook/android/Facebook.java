/*
 * Stand-in for the Facebook SDK for Android, which this host cannot run: sign-in and sharing need
 * the Facebook app or its servers, and no single SDK version has both the legacy
 * com.facebook.android classes and the 4.x classes the code calls. The legacy session: it keeps the
 * token and its expiry. Login and dialogs answer at once: with no account on this device (see
 * FacebookSdk.setTestAccessToken), onError, as when the Facebook login page cannot load.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String mAccessToken;
	private long mAccessExpires;
	private int mPosts;

	/**
	 * The app ID is ignored; the legacy SDK throws IllegalArgumentException when it is null.
	 */
	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	/** A token that has not expired; an expiry of 0 means none. */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String token = FacebookSdk.getTestAccessToken();
		if (token == null) {
			listener.onError(new DialogError("Facebook is not available on this device"));
			return;
		}
		mAccessToken = token;
		mAccessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", token);
		listener.onComplete(values);
	}

	/** authorize() has already answered, so no result is waited for. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (FacebookSdk.getTestAccessToken() == null) {
			listener.onError(new DialogError("Facebook is not available on this device"));
			return;
		}
		Bundle values = new Bundle();
		// The post ID is a count from 1, not one Facebook gave.
		values.putString("post_id", String.valueOf(++mPosts));
		listener.onComplete(values);
	}
}
