/*
 * Opens the directions screen with the extras the map bar passes and checks the route it draws.
 * directions starts the activity from LAT, LNG to a given destination and waits with settle for
 * its background work. map and dialogText read back the map fragment's map and the latest dialog's
 * text. One test follows a found route and its tips, and the other a destination with no route.
 */
package com.prinoria.tctrips.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.GoogleDirectionsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DirectionsTest extends ScreenTest {

	/** As the map bar's googleDir builds it (MainActivity, prepareMapBotomBar). */
	GoogleDirectionsActivity directions(String destLat, String destLng) throws Exception {
		Intent i = new Intent(app, GoogleDirectionsActivity.class);
		i.putExtra("src-point-lan", LAT);
		i.putExtra("src-point-long", LNG);
		i.putExtra("dest-point-lan", destLat);
		i.putExtra("dest-point-long", destLng);
		i.putExtra("commerce-flag", false);
		i.putExtra("_id", "11");
		i.putExtra("poi-post-direction", 0);
		i.putExtra("group-id", 5L);
		GoogleDirectionsActivity a = Robolectric.buildActivity(GoogleDirectionsActivity.class, i).setup().get();
		// The route arrives from an AsyncTask; without settle the map would still be empty when
		// the test reads it.
		settle();
		return a;
	}

	static GoogleMap map(GoogleDirectionsActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static String dialogText() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.text)).getText().toString();
	}

	/** Over https: like the service, the server replacement denies the directions over plain http. */
	@Test
	public void walkingRouteMarkerAndTips() throws Exception {
		GoogleDirectionsActivity a = directions("52.2400", "21.0050");
		GoogleMap map = map(a);
		assertEquals(52.24, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		List<LatLng> line = map.getPolylines().get(0).getOptions().getPoints();
		// Four points: the first at the source latitude LAT, the last at the destination longitude
		// 21.005.
		assertEquals(4, line.size());
		assertEquals(LAT, line.get(0).latitude, 1e-5);
		assertEquals(21.005, line.get(3).longitude, 1e-5);

		a.findViewById(R.id.googleTipsButton).performClick();
		String tips = dialogText();
		assertTrue(tips, tips.startsWith("Head south-west - 369 m"));
	}

	@Test
	public void routeNotFound() throws Exception {
		// A latitude of 95 lies outside the valid range of -90 to 90, so no route can be found and
		// the polyline stays empty.
		GoogleDirectionsActivity a = directions("95.0", "21.0050");
		assertEquals("Unable to find the route", dialogText());
		assertTrue(map(a).getPolylines().get(0).getOptions().getPoints().isEmpty());
	}
}
