package com.prinoria.tctrips;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Fetches the route drawn by GoogleDirectionsActivity and hands its points back to
 * handleGetDirectionsResult as LatLng. The request is the activity's fetchData, which asks for
 * the same two points and walking mode that findDirections puts in the map.
 */
public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Void, ArrayList<LatLng>> {

	private GoogleDirectionsActivity activity;

	public GetDirectionsAsyncTask(GoogleDirectionsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Decodes the overview polyline of an OK answer; any other answer gives an empty list, and
	 * connectAsyncTask already tells the user that the route was not found.
	 */
	@Override
	protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
		ArrayList<LatLng> directionPoints = new ArrayList<LatLng>();
		// fetchData runs here, on the worker thread, and leaves its answer in activity.doc, which
		// is read right after.
		activity.fetchData();
		Document doc = activity.doc;
		if (doc == null) {
			return directionPoints;
		}
		// An answer without a status element makes item(0) null; only "OK", in any case, leads to
		// decoding.
		String stat = doc.getElementsByTagName("status").item(0).getTextContent();
		if (stat.equalsIgnoreCase("OK")) {
			Element overview = (Element) doc.getElementsByTagName("overview_polyline").item(0);
			String encoded = overview.getElementsByTagName("points").item(0).getTextContent();
			for (GeoPoint p : activity.decodePoly(encoded)) {
				// Dividing by the double 1.0E6 keeps the fraction, e.g. 52229676 gives 52.229676
				// degrees.
				directionPoints.add(new LatLng(p.getLatitudeE6() / 1.0E6, p.getLongitudeE6() / 1.0E6));
			}
		}
		return directionPoints;
	}

	@Override
	protected void onPostExecute(ArrayList<LatLng> result) {
		super.onPostExecute(result);
		// onPostExecute runs on the main thread, so the activity may update its map here; an empty
		// list means no route.
		activity.handleGetDirectionsResult(result);
	}
}
