/*
 * Opens the photo zoom screen as a POI's information opens it and checks which photos the pager
 * holds and shows. zoom builds the intent, idles the main looper and returns the content view's
 * first child, which must be a HackyViewPager. showsPage asserts the current page and that every
 * built page's PhotoView holds a bitmap.
 */
package com.prinoria.tctrips.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.prinoria.tctrips.PoiInfoPitchZoomActivity;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.HackyViewPager;
import com.prinoria.tctrips.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.photoview.PhotoView;

public class ZoomTest extends ScreenTest {

	/** As zoom of the POI information (commerce false, poi-id long) or of the commercial one (true, int) builds it. */
	static ViewPager zoom(String path, boolean commerce, long poiId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PoiInfoPitchZoomActivity.class);
		i.putExtra("path", path);
		i.putExtra("gallery_flag", false);
		i.putExtra("commerce-flag", commerce);
		if (commerce)
			i.putExtra("poi-id", (int) poiId);
		else
			i.putExtra("poi-id", poiId);
		i.putExtra(Constants.CURRENT_GROUP_ID, 5L);
		PoiInfoPitchZoomActivity a = Robolectric.buildActivity(PoiInfoPitchZoomActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(HackyViewPager.class, pager.getClass());
		return pager;
	}

	static void showsPage(ViewPager pager, int page) {
		assertEquals(page, pager.getCurrentItem());
		assertTrue(pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++)
			assertNotNull(((BitmapDrawable) ((PhotoView) pager.getChildAt(i)).getDrawable()).getBitmap());
	}

	@Test
	public void pagesThroughThePoisPhotosFromTheGivenOne() throws Exception {
		download(5);
		// Commercial POI 41 has two photos; opening at ac_41_2.jpg starts the pager on page 1.
		ViewPager pager = zoom(Utils.getPoiPhotoPath(12, 12, "ac_41_2.jpg"), true, 41);
		assertEquals(2, pager.getAdapter().getCount());
		showsPage(pager, 1);
		pager.setCurrentItem(0);
		// Idling lets the pager build and show the newly selected page.
		shadowOf(Looper.getMainLooper()).idle();
		showsPage(pager, 0);

		pager = zoom(Utils.getPoiPhotoPath(5, 12, "poi_12.jpg"), false, 12);
		// POI 12 has one photo, so the pager holds one page.
		assertEquals(1, pager.getAdapter().getCount());
		showsPage(pager, 0);
	}
}
