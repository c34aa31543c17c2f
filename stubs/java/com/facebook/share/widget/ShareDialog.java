/*
 * Stand-in for the Facebook SDK for Android, which this host cannot run: sign-in and sharing need
 * the Facebook app or its servers, and no single SDK version has both the legacy
 * com.facebook.android classes and the 4.x classes the code calls. show() answers the registered
 * callback at once: with no account on this device (see FacebookSdk.setTestAccessToken), onError,
 * as when the Facebook app that shows photo shares is missing.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {

	private static int sPosts;
	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<Sharer.Result> callback) {
		mCallback = callback;
	}

	public void show(SharePhotoContent content) {
		// With no callback registered nothing happens, though the real dialog would still open.
		if (mCallback == null) {
			return;
		}
		if (FacebookSdk.getTestAccessToken() == null) {
			mCallback.onError(new FacebookException("Facebook is not available on this device"));
		} else {
			mCallback.onSuccess(new Sharer.Result(String.valueOf(++sPosts)));
		}
	}
}
