/*
 * Stand-in for the Facebook SDK for Android, which this host cannot run: sign-in and sharing need
 * the Facebook app or its servers, and no single SDK version has both the legacy
 * com.facebook.android classes and the 4.x classes the code calls. The stand-in's dialogs answer
 * their callbacks at once, so no activity result is ever theirs.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Always false; the SDK returns true for its requests.
					return false;
				}
			};
		}
	}
}
