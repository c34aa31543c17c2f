package com.prinoria.tctrips.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager for the PhotoView pages of PoiInfoPitchZoomActivity: a pinch-zoom makes the pager's
 * touch interception throw IllegalArgumentException (pointer index out of range), which is caught
 * here so the gesture goes on to the page instead of closing the activity.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves this event to the page, so the pager does not swipe on it.
			return false;
		}
	}
}
