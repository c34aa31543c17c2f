/*
 * Holds the data for one map marker: label, gift name, snippet, icon bitmap, coordinates, a
 * commerce flag and an index. The constructor sets every field, and each getter or setter reads or
 * replaces one field with no checks, so any value, including null, is stored as given.
 */
package com.prinoria.tctrips;

import android.graphics.Bitmap;

public class MyMarker {

	private String mLabel;
	
	private String mGiftName;

	private String mSnippet;

	private Bitmap mIcon;

	/**
	 * A boxed Double, so latitude and longitude may be null; unboxing a null into a double throws
	 * NullPointerException.
	 */
	private Double mLatitude;

	private Double mLongitude;

	private boolean mCommercePoi;

	private int mIndex;
	
	public MyMarker(String label, String giftName, String snippet, Bitmap icon, Double latitude, Double longitude, boolean commerce, int index) {
		super();
		this.mLabel = label;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mIcon = icon;
		this.mSnippet = snippet;
		this.mCommercePoi = commerce;
		this.mIndex = index;
		this.mGiftName = giftName;	
	}
	
	public String getGiftName() {
		return mGiftName;
	}

	public void setGiftName(String mGiftName) {
		this.mGiftName = mGiftName;
	}

	public int getIndex() {
		return mIndex;
	}
	
	public void setIndex(int index) {
		this.mIndex = index;
	}
	
	public boolean getCommercePoi() {
		return mCommercePoi;
	}
	
	public void setCommercePoi(boolean commerce) {
		this.mCommercePoi = commerce;
	}

	public String getmLabel() {
		return mLabel;
	}

	public void setmLabel(String mLabel) {
		this.mLabel = mLabel;
	}

	public String getmSnippet() {
		return mSnippet;
	}

	public void setmSnippet(String mSnippet) {
		this.mSnippet = mSnippet;
	}

	public Bitmap getmIcon() {
		return mIcon;
	}

	public void setmIcon(Bitmap mIcon) {
		this.mIcon = mIcon;
	}

	public Double getmLatitude() {
		return mLatitude;
	}

	public void setmLatitude(Double mLatitude) {
		this.mLatitude = mLatitude;
	}
	
	public Double getmLongitude() {
		return mLongitude;
	}

	public void setmLongitude(Double mLongitude) {
		this.mLongitude = mLongitude;
	}
}
