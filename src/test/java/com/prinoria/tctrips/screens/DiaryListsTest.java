/*
 * Checks that three diary list screens show the diary's entries grouped by trip, one row per trip.
 * The test first downloads the trips of city 1 and then inserts diary rows with write. shown hosts
 * each screen in a bare FragmentActivity and reads back every adapter row as "name, date, count".
 * The same expected list is checked against all three screens.
 */
package com.prinoria.tctrips.screens;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobilelife.tctrips.waw.gift.R;
import com.prinoria.tctrips.EventsFragment;
import com.prinoria.tctrips.Host;
import com.prinoria.tctrips.NicePlacesFragment;
import com.prinoria.tctrips.OnlyNowActivity;
import com.prinoria.tctrips.api.DownloadTripsService;
import com.prinoria.tctrips.database.Diary;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The my-info lists: each shows the diary grouped by trip. */
public class DiaryListsTest extends ScreenTest {

	void write(long trip, String date) {
		ContentValues cv = new ContentValues();
		cv.put("date", date);
		cv.put("trip_id", trip);
		app.getContentResolver().insert(Diary.CONTENT_URI, cv);
	}

	static List<String> shown(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// The commit is only queued; idling the main looper runs the transaction, so the fragment
		// has a view before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) f.getView().findViewById(R.id.events_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row afresh.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.trip_name)).getText() + ", "
					+ ((TextView) row.findViewById(R.id.trip_date)).getText() + ", "
					+ ((TextView) row.findViewById(R.id.count_of_photo)).getText());
		}
		return rows;
	}

	@Test
	public void niceplacesEventsAndOnlyNowListTheDiaryByTrip() throws Exception {
		Bundle b = new Bundle();
		b.putLong("city-id", 1L);
		b.putString("lang", "en");
		app.startService(new Intent(app, DownloadTripsService.class).putExtras(b));
		// Runs the started download so the trip names are stored before any entry is written.
		Host.runServices();
		write(101, "01-May-2026 10:00");
		write(103, "02-May-2026 11:00");
		write(101, "03-May-2026 09:30");
		// Trip 101 has two entries (01-May and 03-May) and shows the later date with count 2; trip
		// 103 has one entry, shown with its own date and count 1.
		List<String> expected = asList("Royal Route, 02-May-2026 11:00, 1", "Old Town walk, 03-May-2026 09:30, 2");
		assertEquals(expected, shown(new NicePlacesFragment()));
		assertEquals(expected, shown(new EventsFragment()));
		assertEquals(expected, shown(new OnlyNowActivity()));
	}
}
