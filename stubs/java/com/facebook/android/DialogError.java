/*
 * Stand-in for the Facebook SDK for Android, which this host cannot run: sign-in and sharing need
 * the Facebook app or its servers, and no single SDK version has both the legacy
 * com.facebook.android classes and the 4.x classes the code calls.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
