package com.prinoria.tctrips;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.location.LocationListener;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.prinoria.tctrips.adapter.MoreTripsComboBoxAdapter;
import com.prinoria.tctrips.dto.ComboBoxElementDto;
import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.prinoria.tctrips.utils.TripMode;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;

/**
 * Screen listing further trips; the trip mode picked here only drives which list is shown, while
 * mCurrentTripMode is read just once to set the starting highlight.
 */
public class MainActivity extends FragmentActivity implements LocationListener {

	LatLngBounds.Builder builder;
	private View mMoreTripsView;

	private TripMode mCurrentTripMode;
	TextView tv_groupSingle, tv_groupCouple, tv_groupFriends,
			tv_groupFamily;

	private ArrayList<MoreTripsListItemDto> mTripsFromMoreTripsList;
	private ArrayList<ComboBoxElementDto> mMoreTripsComboBoxItemList;
	private String mMoreTripsTripMode;
	private Spinner selectCitySpinner;
	private ListView mMoreTripsList;
	
	private long mSelectedCity;
	
	/**
	 * Needs mMoreTripsView inflated and mCurrentTripMode set before the call: both are
	 * dereferenced without a null check, and a null mode throws at the first equals.
	 */
	private void prepareMoreTripsView() {

		// Empty until a group is chosen or the startup mode matches; the confirmation text then
		// shows an empty mode name.
		mMoreTripsTripMode = "";
		mTripsFromMoreTripsList = new ArrayList<MoreTripsListItemDto>();
		mMoreTripsComboBoxItemList = new ArrayList<ComboBoxElementDto>();

		// The list keeps this one id because online and offline modes feed it different row types
		// (DTOs online, a MatrixCursor offline).
		mMoreTripsList = (ListView) mMoreTripsView
				.findViewById(android.R.id.list);

		// get cities spinner for more trips function
		selectCitySpinner = (Spinner) mMoreTripsView
				.findViewById(R.id.city_spinner);

		// prepare custom adapter for more trips spinner
		MoreTripsComboBoxAdapter adapter = new MoreTripsComboBoxAdapter(this,
				R.layout.city_spinner_item, mMoreTripsComboBoxItemList);

		// Set the ArrayAdapter(MoreTripsComboBoxItemList) data on the Spinner
		// which binds data to spinner
		selectCitySpinner.setAdapter(adapter);

		// Each selection, including the one the Spinner fires by itself once the adapter has data,
		// stores the city id and starts a new download for it.
		selectCitySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						ComboBoxElementDto comboBoxElementDto = (ComboBoxElementDto) parent
								.getItemAtPosition(position);

						// Stored before downloading so the trip-type-3 dialog can check whether
						// the chosen city is city 1.
						mSelectedCity = comboBoxElementDto.getId();

						downloadMoreTrips(comboBoxElementDto.getId());

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		ImageView groupAll = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_all);
		final ImageView groupSingle = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_single);
		final ImageView groupCouple = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_couple);
		final ImageView groupFriends = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_friends);
		final ImageView groupFamily = (ImageView) mMoreTripsView
				.findViewById(R.id.search_trip_group_family);

		tv_groupSingle = (TextView) mMoreTripsView
				.findViewById(R.id.tv_trip_group_single);
		tv_groupCouple = (TextView) mMoreTripsView
				.findViewById(R.id.tv_trip_group_couple);
		tv_groupFriends = (TextView) mMoreTripsView
				.findViewById(R.id.tv_trip_group_friends);
		tv_groupFamily = (TextView) mMoreTripsView
				.findViewById(R.id.tv_trip_group_family);

		// at startup the single label is highlighted
		tv_groupSingle.setTextColor(getResources().getColor(R.color.black));

		// more list - all
		groupAll.setOnClickListener(new View.OnClickListener() {

			// Opens the store search for the publisher, with no online check; without an app or
			// browser that handles the link, startActivity throws.
			@Override
			public void onClick(View v) {
				// market search link
				final Intent marketIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/search?q=pub:\"Example Publisher Ltd.\""));
				startActivity(marketIntent);
			}
		});

		// more list - single
		groupSingle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each group button sets all four icons and all four labels, so exactly one group
				// looks active whatever was active before.
				groupSingle.setImageResource(R.drawable.grupy_single_active);
				groupCouple.setImageResource(R.drawable.grupy_couple_market);
				groupFriends.setImageResource(R.drawable.grupy_friends_market);
				groupFamily.setImageResource(R.drawable.grupy_family_market);

				tv_groupSingle.setTextColor(getResources()
						.getColor(R.color.black));
				tv_groupCouple.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFriends.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFamily.setTextColor(getResources().getColor(
						android.R.color.white));

				mMoreTripsTripMode = TripMode.SINGLE.toString();
				
				if(isOnline()){
					// Online filter codes are 0 single, 1 couple, 2 family, 3 friends; friends and
					// family are not in button order, so keep these numbers matched to the startup
					// block below.
					filterMoreTripsList3(0);			
				}
				else{
					UpdateOfflineTripsList(TripMode.SINGLE);
				}

			}

		});

		// more list - couple
		groupCouple.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				groupSingle.setImageResource(R.drawable.grupy_single_market);
				groupCouple.setImageResource(R.drawable.grupy_couple_active);
				groupFriends.setImageResource(R.drawable.grupy_friends_market);
				groupFamily.setImageResource(R.drawable.grupy_family_market);

				tv_groupSingle.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupCouple.setTextColor(getResources().getColor(
						R.color.black));
				tv_groupFriends.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFamily.setTextColor(getResources().getColor(
						android.R.color.white));

				mMoreTripsTripMode = TripMode.COUPLE.toString();
				
				if(isOnline()){
					filterMoreTripsList3(1);			
				}
				else{
					UpdateOfflineTripsList(TripMode.COUPLE);
				}
				

			}
		});

		// more list - friends
		groupFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				groupSingle.setImageResource(R.drawable.grupy_single_market);
				groupCouple.setImageResource(R.drawable.grupy_couple_market);
				groupFriends.setImageResource(R.drawable.grupy_friends_active);
				groupFamily.setImageResource(R.drawable.grupy_family_market);

				tv_groupSingle.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupCouple.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFriends.setTextColor(getResources().getColor(
						R.color.black));
				tv_groupFamily.setTextColor(getResources().getColor(
						android.R.color.white));

				mMoreTripsTripMode = TripMode.FRIENDS.toString();
				
				if(isOnline()){
					// Friends uses 3, not 2; see the mapping at the single button.
					filterMoreTripsList3(3);			
				}
				else{
					UpdateOfflineTripsList(TripMode.FRIENDS);
				}

			}
		});

		// more list - family
		groupFamily.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				groupSingle.setImageResource(R.drawable.grupy_single_market);
				groupCouple.setImageResource(R.drawable.grupy_couple_market);
				groupFriends.setImageResource(R.drawable.grupy_friends_market);
				groupFamily.setImageResource(R.drawable.grupy_family_active);

				tv_groupSingle.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupCouple.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFriends.setTextColor(getResources().getColor(
						android.R.color.white));
				tv_groupFamily.setTextColor(getResources().getColor(
						R.color.black));

				mMoreTripsTripMode = TripMode.FAMILY.toString();
				
				if(isOnline()){
					// Family uses 2, not 3.
					filterMoreTripsList3(2);			
				}
				else{
					UpdateOfflineTripsList(TripMode.FAMILY);
				}

			}
		});

		// setting more trips list on the startup is based on the current
		// trip mode
		if (mCurrentTripMode.equals(TripMode.SINGLE)) {

			// Here the list is loaded before the icons change, the reverse of the click handlers;
			// either order gives the same end state.
			if(isOnline()){
				filterMoreTripsList3(0);			
			}
			else{
				UpdateOfflineTripsList(TripMode.SINGLE);
			}

			groupSingle.setImageResource(R.drawable.grupy_single_active);
			groupCouple.setImageResource(R.drawable.grupy_couple_market);
			groupFriends.setImageResource(R.drawable.grupy_friends_market);
			groupFamily.setImageResource(R.drawable.grupy_family_market);

			tv_groupSingle.setTextColor(getResources().getColor(R.color.black));
			tv_groupCouple.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFriends.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFamily.setTextColor(getResources().getColor(
					android.R.color.white));

			mMoreTripsTripMode = TripMode.SINGLE.toString();

		}

		if (mCurrentTripMode.equals(TripMode.COUPLE)) {

			if(isOnline()){
				filterMoreTripsList3(1);			
			}
			else{
				UpdateOfflineTripsList(TripMode.COUPLE);
			}
			

			groupSingle.setImageResource(R.drawable.grupy_single_market);
			groupCouple.setImageResource(R.drawable.grupy_couple_active);
			groupFriends.setImageResource(R.drawable.grupy_friends_market);
			groupFamily.setImageResource(R.drawable.grupy_family_market);

			tv_groupSingle.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupCouple
					.setTextColor(getResources().getColor(R.color.black));
			tv_groupFriends.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFamily.setTextColor(getResources().getColor(
					android.R.color.white));

			mMoreTripsTripMode = TripMode.COUPLE.toString();

		}

		if (mCurrentTripMode.equals(TripMode.FAMILY)) {

			if(isOnline()){
				filterMoreTripsList3(2);			
			}
			else{
				UpdateOfflineTripsList(TripMode.FAMILY);
			}

			groupSingle.setImageResource(R.drawable.grupy_single_market);
			groupCouple.setImageResource(R.drawable.grupy_couple_market);
			groupFriends.setImageResource(R.drawable.grupy_friends_market);
			groupFamily.setImageResource(R.drawable.grupy_family_active);

			tv_groupSingle.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupCouple.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFriends.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFamily
					.setTextColor(getResources().getColor(R.color.black));

			mMoreTripsTripMode = TripMode.FAMILY.toString();

		}

		if (mCurrentTripMode.equals(TripMode.FRIENDS)) {

			if(isOnline()){
				filterMoreTripsList3(3);			
			}
			else{
				UpdateOfflineTripsList(TripMode.FRIENDS);
			}
			

			groupSingle.setImageResource(R.drawable.grupy_single_market);
			groupCouple.setImageResource(R.drawable.grupy_couple_market);
			groupFriends.setImageResource(R.drawable.grupy_friends_active);
			groupFamily.setImageResource(R.drawable.grupy_family_market);

			tv_groupSingle.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupCouple.setTextColor(getResources().getColor(
					android.R.color.white));
			tv_groupFriends.setTextColor(getResources().getColor(R.color.black));
			tv_groupFamily.setTextColor(getResources().getColor(
					android.R.color.white));

			mMoreTripsTripMode = TripMode.FRIENDS.toString();

		}

		mMoreTripsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int pos, long id) {

				// isOnline() is checked again at click time, so if the connection changed after
				// the list was filled, the row type cast below can fail.
				if(isOnline()){
				
				final MoreTripsListItemDto moreTripsListItemDto = (MoreTripsListItemDto) parent
						.getItemAtPosition(pos);

				// Only type 3 trips can open inside the app; every other type goes straight to its
				// store link.
				if (moreTripsListItemDto.getTripType() != 3) {

					// other trip types are opened in Google Play
					startGooglePlay(moreTripsListItemDto.getMarketUrl());
					
				} else {
					// trip type 3: ask for confirmation first
					AlertDialog.Builder builder = new AlertDialog.Builder(
							v.getContext());

					builder.setMessage(String.format(getResources().getString(
							R.string.DidChoose), moreTripsListItemDto
							.getName(), mMoreTripsTripMode));

					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									// Only city 1 can be switched inside the app; for trips of
									// other cities the store link is always used.
									if(1==mSelectedCity){
										
										//guideVersionTrip is true if the user selected Guide version
										boolean guideVersionTrip = moreTripsListItemDto.isGuide();
										//voiceVersionTrip is true if the user selected Voice version
										boolean voiceVersionTrip = moreTripsListItemDto.isVoice();
	
										// Guide without voice opens in-app, guide with voice goes
										// to the store, and a trip with neither is checked for a
										// separate guide entry.
										if ((guideVersionTrip)&&(!voiceVersionTrip)) {
											//user selected Guide version
											switchTripInSameInstance(moreTripsListItemDto);
										}
										else if((guideVersionTrip)&&(voiceVersionTrip)){
											//user selected Voice version
											startGooglePlay(moreTripsListItemDto.getMarketUrl());
										}
										else if((!guideVersionTrip)&&(!voiceVersionTrip)){
											//user selected trip with no Voice version and no Guide option, possible Guide version for this trip
											final String marketUrl = findGuideVersionOfTripNoVoice(mTripsFromMoreTripsList, moreTripsListItemDto);
											// An empty string from the lookup means no guide entry
											// exists, so the trip opens in-app with no question
											// asked.
											if("".equals(marketUrl)) {
												//no Guide version for this trip
												switchTripInSameInstance(moreTripsListItemDto);
											}
											else{
												// A final copy is kept for the anonymous listener
												// below.
												final MoreTripsListItemDto temp = moreTripsListItemDto;
												//there is a Guide option, user must select option in the dialog
												AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
												// Inflated with the application context, not the
												// activity, while the dialog itself is built on the
												// activity.
												View view = View.inflate(MainActivity.this.getApplicationContext(),
														R.layout.poi_information_dialog, null);
												
												builder.setView(view);
												TextView tv = (TextView)view.findViewById(R.id.text);
												// Left and top alignment suits the longer question
												// text.
												tv.setGravity(Gravity.TOP|Gravity.LEFT);
												tv.setText(getString(R.string.MoreTripsGuideQuestion));
												
												builder
												.setPositiveButton(getString(R.string.MoreTripsGoMarket), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														startGooglePlay(marketUrl);														
													}
												})
												.setNegativeButton(getString(R.string.MoreTripsStayInApp), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														switchTripInSameInstance(temp); 
													}
												});
												builder.show(); 
											}
										}								
										else{	
											// Voice without guide also goes to the store.
											startGooglePlay(moreTripsListItemDto.getMarketUrl());
										}
									}
									else{
										//trips from other cities are opened in Google Play
										startGooglePlay(moreTripsListItemDto.getMarketUrl());
									}

								}

							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							});

					// Cancel does nothing but close the dialog, so mSelectedCity and the list stay
					// as they are.
					builder.show();

				}

			} 
			else{
				//offline trip selection
				MatrixCursor matrix = (MatrixCursor) parent.getItemAtPosition(pos);
			    // The adapter returns the whole cursor, not a row, so it must be moved to the
			    // clicked position before reading from it.
			    matrix.moveToPosition(pos);
			    // The row's _id is read as a string and passed on as the trip key.
			    String message = matrix.getString(matrix.getColumnIndex("_id"));
			    switchTripInSameInstanceById(message);
			}

			}
		});
	}
	
}
