/*
 * A Fragment, despite its name, that lists all rows of the Diary content provider in the only_now
 * layout, binding the cursor to an EventListAdapter with the only_now_item row layout.
 */
package com.prinoria.tctrips;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prinoria.tctrips.adapter.EventListAdapter;
import com.prinoria.tctrips.database.Diary;
import com.mobilelife.tctrips.waw.gift.R;

public class OnlyNowActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.only_now, container,
	false);
		
		ListView lv_events = (ListView)rootView.findViewById(R.id.events_list);
		
		// A null selection and sort order return every row in the provider's default order; the
		// cursor passes to the adapter and is not closed here.
		Cursor diaryCursor = getActivity().getContentResolver().query(Diary.CONTENT_URI,Diary.PROJECTION_GROUP, null,null, null);

		// The adapter registers a content observer, as in NicePlacesFragment.
		EventListAdapter adapterDiary = new EventListAdapter(getActivity(),diaryCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.only_now_item);
		lv_events.setAdapter(adapterDiary);
		
		return rootView;
		}
}
