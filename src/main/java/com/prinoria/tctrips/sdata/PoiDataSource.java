/*
 * Builds map markers for one POI by querying its row by id, from the trip POI provider or the
 * commercial POI provider as the constructor's flag chooses, and turning its name and text
 * coordinates into Marker objects.
 */
package com.prinoria.tctrips.sdata;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.util.Log;

import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.Poi;
import com.prinoria.tctrips.ui.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers of one POI read from the Poi provider, or from the CommercialPoi provider for a
 * commercial POI.
 */
public class PoiDataSource extends DataSource {

	private ContentResolver mResolver;
	private boolean mCommerce;
	private long mId;

	public PoiDataSource(ContentResolver resolver, boolean commerce, long id) {
		mResolver = resolver;
		mCommerce = commerce;
		mId = id;
	}

	@Override
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		// One flag picks both the URI and the projection, so they always describe the same table.
		Cursor c = mResolver.query(ContentUris.withAppendedId(mCommerce ? CommercialPoi.CONTENT_URI : Poi.CONTENT_URI, mId),
				mCommerce ? CommercialPoi.PROJECTION : Poi.PROJECTION, null, null, null);
		// A null cursor gives an empty list rather than an error.
		if (c == null) {
			return markers;
		}
		while (c.moveToNext()) {
			try {
				markers.add(new Marker(c.getString(c.getColumnIndexOrThrow("name")),
						Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lat"))),
						Double.parseDouble(c.getString(c.getColumnIndexOrThrow("orient_map_lng")))));
			} catch (Exception e) {
				// A missing or non-numeric coordinate throws from parseDouble; that row is skipped
				// and the loop goes on, so close still runs.
				Log.e("PoiDataSource", "Poi without a position: " + mId);
			}
		}
		c.close();
		return markers;
	}
}
