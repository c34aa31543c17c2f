/*
 * Stand-in for the Facebook SDK for Android, which this host cannot run: sign-in and sharing need
 * the Facebook app or its servers, and no single SDK version has both the legacy
 * com.facebook.android classes and the 4.x classes the code calls. The photos of one share.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent {

	private final List<SharePhoto> mPhotos;

	private SharePhotoContent(List<SharePhoto> photos) {
		mPhotos = photos;
	}

	public static final class Builder {

		private final List<SharePhoto> mPhotos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			mPhotos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(mPhotos);
		}
	}
}
