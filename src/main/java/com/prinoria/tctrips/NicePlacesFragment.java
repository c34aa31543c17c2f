/*
 * A fragment that lists every row of the Diary content provider. It inflates the niceplaces
 * layout, queries Diary.CONTENT_URI with the group projection and no selection or sort order, and
 * binds the cursor to an EventListAdapter with the nice_places_element row layout.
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

public class NicePlacesFragment extends Fragment {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		View rootView = inflater.inflate(R.layout.niceplaces, container,
				false);
		ListView lv_events = (ListView)rootView.findViewById(R.id.events_list);
		
		// No selection means all rows are returned, in the provider's default order; the cursor is
		// handed to the adapter and not closed here.
		Cursor diaryCursor = getActivity().getContentResolver().query(Diary.CONTENT_URI,Diary.PROJECTION_GROUP, null,null, null);
	    
	    // Same query and adapter flag as OnlyNowActivity; only the row layout is different.
	    EventListAdapter adapterDiary = new EventListAdapter(getActivity(),diaryCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.nice_places_element);
        lv_events.setAdapter(adapterDiary);
		return rootView;
	}
}
