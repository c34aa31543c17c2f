/*
 * Stand-in for the Facebook SDK for Android, which this host cannot run: sign-in and sharing need
 * the Facebook app or its servers, and no single SDK version has both the legacy
 * com.facebook.android classes and the 4.x classes the code calls. A photo to share and its
 * caption.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

	private final Bitmap mBitmap;
	private final String mCaption;

	private SharePhoto(Builder builder) {
		mBitmap = builder.mBitmap;
		mCaption = builder.mCaption;
	}

	public static final class Builder {

		private Bitmap mBitmap;
		private String mCaption;

		public Builder setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			return this;
		}

		public Builder setCaption(String caption) {
			mCaption = caption;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
