package com.prinoria.tctrips;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import com.prinoria.tctrips.adapter.CategoryPoisAdapter;
import com.prinoria.tctrips.adapter.MoreTripsAdapter;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.dto.MoreTripsListItemDto;
import com.prinoria.tctrips.utils.AsyncHttpPostUtils;
import com.prinoria.tctrips.utils.MoreTripsAsyncHttpPostUtils;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements LocationListener {

	private long mCurrentTripId;
	private TripMode mCurrentTripMode;
	GoogleMap map;

	public static HashMap<Marker, MyMarker> mMarkersHashMap;
	public static HashMap<String, Marker> mCommercePoiMap;
	public static ArrayList<Marker> mCPoiMarkers;

	private ListView mCategoryPoisListCML;
	private ListView mCategoryPoisListCMLVip;
	private View mCategoryPoisListView;
	private ListView mMoreTripsList;
	private ArrayList<MoreTripsListItemDto> mTripsFromMoreTripsList;
	private String categoryFromCategoryListId = "0";
	boolean firstFilter = true;
	private ArrayList<String> sub_categories;

	public ArrayList<String> vipRestaurationPosition = new ArrayList<String>();
	public ArrayList<String> elseCommercialPoiPosition = new ArrayList<String>();

	private int list_counter = 1;

	private ViewTreeObserver.OnScrollChangedListener onSCListener;

	/**
	 * Returns true while a network is connecting as well as when it is connected, so a request may
	 * still fail right after a true result.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the commercial marker index from scratch. Every RestaurationDetails row with a
	 * non-zero trip_id is looked up by the same _id in CommercialPoi. A marker is added only when
	 * the POI's lang matches the device language, so rows in other languages are skipped.
	 */
	private void setVipCommercialPoi() {
		mCommercePoiMap = new HashMap<String, Marker>();
		mCPoiMarkers = new ArrayList<Marker>();
		String id_trip = String.valueOf(mCurrentTripId);
		String selection = "trip_id" + "!=?";
		String[] selectionArgs = { "0" };
		ContentResolver cr = getContentResolver();
		Cursor result = cr.query(RestaurationDetails.CONTENT_URI, RestaurationDetails.PROJECTION,
				selection, selectionArgs, null);
		try{
		while (result.moveToNext()) {
			
			String selection2 = "_id" + "=?";
			String id_poi = result.getString(result.getColumnIndex("_id"));
			String[] selectionArgs2 = { id_poi };
			
			String cGiftName = result.getString(result.getColumnIndexOrThrow("gift_name"));
			
			Cursor poi = cr.query(CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION, selection2, selectionArgs2, null);
			
			// The result of moveToFirst is not checked. A RestaurationDetails id with no
			// CommercialPoi row makes the getString below throw, and the outer finally closes only
			// result, not poi.
			poi.moveToFirst();
			if (Locale.getDefault().getLanguage().equals(poi.getString(poi.getColumnIndex("lang")))) {
				
				
				String categoryID = poi.getString(poi.getColumnIndexOrThrow("ac_id"));
				String selectionPhoto = "poi_id" + "=?";
				String[] selectionArgsPhoto = {poi.getString(poi.getColumnIndexOrThrow("_id"))};
				Bitmap bm;
				Cursor photos = cr.query(CategoryPhoto.CONTENT_URI, CategoryPhoto.PROJECTION, selectionPhoto, selectionArgsPhoto , null);
				try{
					photos.moveToFirst();
					String fileName= photos.getString(photos.getColumnIndexOrThrow("miniature"));
					
					// Category 9 POIs that have an empty miniature use the bundled restaurant icon
					// at 54x54 instead of a file. Any failure here, including having no photo row,
					// leaves bm null, and the marker is still added.
					if ("9".equals(categoryID) && "".equals(fileName)) {
						Options options = new Options();
						options.inDither = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
						bm=(BitmapFactory.decodeResource(this.getResources(), R.drawable.restauranticon,options));
						bm=Bitmap.createScaledBitmap(bm, 54, 54, false);
					} else {
						String photoPath = Utils.getPoiPhotoPath(12L, 12L, fileName);
						Options options = new Options();
						options.inDither = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
						bm = (BitmapFactory.decodeFile(photoPath,options));
					}
				}
				catch(Exception e){
					bm=null;
				}
				finally{
					photos.close();
				}
	
	
				String podPoiDescription ;
				// Category 9 snippets list the sub-categories, with the stored "$" separators
				// shown as commas. Other categories show the shortened mode text, limited to 28
				// characters.
				if ("9".equals(categoryID)) {
					podPoiDescription = poi.getString(poi.getColumnIndexOrThrow("sub_categories")).replace("$", ",");
				} else {
					podPoiDescription = getPoiOverlayDesForCommerce(poi, 28);
				}
				double lat = Double.parseDouble(poi.getString(poi.getColumnIndexOrThrow("orient_map_lat")));
				double lng = Double.parseDouble(poi.getString(poi.getColumnIndexOrThrow("orient_map_lng")));
				String title = poi.getString(poi.getColumnIndexOrThrow("name"));
				
				
				// Integer.valueOf throws on a non-numeric ac_id, so ac_id must be a numeric
				// category id.
				Bitmap bitmap = createFromViewForCommerce(Integer.valueOf(categoryID));
				String cPoiId= poi.getString(poi.getColumnIndexOrThrow("_id"));
				Marker mark = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
						.title(title).snippet(podPoiDescription)
						.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				mCPoiMarkers.add(mark);
				mCommercePoiMap.put(cPoiId, mark);				
				// The last constructor argument is the POI _id parsed as an int, so _id must be
				// numeric.
				MyMarker myMarker = new MyMarker(title, cGiftName, podPoiDescription, bm, lat, lng,true,Integer.parseInt(selectionArgsPhoto[0]));
				mMarkersHashMap.put(mark, myMarker);
			}
			poi.close();
		}

		}finally{
		result.close();
		}

	}

	/**
	 * Maps a category number from -1 to 9 to its marker drawable. The base icon is 60x74, then it
	 * is rescaled by screen density: 100x124 at density 3 or more, 75x93 at 2 or more, and 50x62
	 * otherwise. Any other state leaves d null, and the cast below throws.
	 */
	public Bitmap createFromViewForCommerce(int state) {
		Drawable d = null;
		switch (state) {
		case -1: {
			d = getResources().getDrawable(R.drawable.food_bez);
		}
			break;
		case 0: {
			d = getResources().getDrawable(R.drawable.poi_star);
		}
			break;
		case 1: {
			d = getResources().getDrawable(R.drawable.muzeum_hi);
		}
			break;
		case 2: {
			d = getResources().getDrawable(R.drawable.lornetka_hi);
		}
			break;
		case 3: {
			d = getResources().getDrawable(R.drawable.party_hi);
		}
			break;
		case 4: {
			d = getResources().getDrawable(R.drawable.ciekawostki_hi);
		}
			break;
		case 5: {
			d = getResources().getDrawable(R.drawable.cafe_hi);
		}
			break;
		case 6: {
			d = getResources().getDrawable(R.drawable.tree_hi);
		}
			break;
		case 7: {
			d = getResources().getDrawable(R.drawable.pomnik_hi);
		}
			break;
		case 8: {
			d = getResources().getDrawable(R.drawable.maska_hi);
		}
			break;
		case 9: {
			d = getResources().getDrawable(R.drawable.food_hi);
		}
			break;

		}

		Bitmap bitmap = Bitmap.createScaledBitmap(
				((BitmapDrawable) d).getBitmap(), 60, 74, true);

		float scale = getResources().getDisplayMetrics().density;
		if (scale >= 3) {
			bitmap = Bitmap.createScaledBitmap(bitmap, 100, 124, true);
		} else if (scale >= 2) {
			bitmap = Bitmap.createScaledBitmap(bitmap, 75, 93, true);
		} else {
			bitmap = Bitmap.createScaledBitmap(bitmap, 50, 62, true);
		}
		return bitmap;
	}

	/**
	 * Returns the first length characters of the mode-specific text followed by "...". For
	 * example, with length 28 the result is 28 characters plus "...", so 31 in all.
	 */
	private String getPoiOverlayDesForCommerce(Cursor c, int length) {

		String s = "";
		try {
			// Only these four modes write s. Any other mode, or a null mode, ends with the empty
			// string; a null mode throws, and the empty catch swallows it.
			switch (mCurrentTripMode) {
			case SINGLE:
				// substring throws when the text is shorter than length. The catch below then
				// leaves s as "", so short or missing texts give an empty snippet instead of a
				// truncated one.
				s = new StringBuilder(c.getString(c.getColumnIndexOrThrow("text_single")).substring(0,length)).append("...").toString();
				break;
			case COUPLE:
				s = new StringBuilder(c.getString(c.getColumnIndexOrThrow("text_couple")).substring(0,length)).append("...").toString();
				break;
			case FRIENDS:
				s = new StringBuilder(c.getString(c.getColumnIndexOrThrow("text_fiends")).substring(0,length)).append("...").toString();
				break;
			case FAMILY:
				s = new StringBuilder(c.getString(c.getColumnIndexOrThrow("text_family")).substring(0,length)).append("...").toString();
				break;
			}
		} catch (Exception e) {
		}

		return s;

	}

	private void setPoiListCLM() {
		mCategoryPoisListCML = (ListView) mCategoryPoisListView
				.findViewById(R.id.cml_listCategoryPois);
		mCategoryPoisListCMLVip = (ListView) mCategoryPoisListView
				.findViewById(R.id.cml_listCategoryPoisVip);
		// Resets the list counter before each rebuild. The filter callbacks below set it to 0
		// instead.
		list_counter = 1;
		ArrayList<CommercialElement> vipList = getVipRestauration();
		ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);

		final CategoryPoisAdapter cpaVip = new CategoryPoisAdapter(this,
				vipRestaurationPosition, vipList);
		final CategoryPoisAdapter cpa = new CategoryPoisAdapter(this,
				elseCommercialPoiPosition, elseList);
		final ScrollView scroll = (ScrollView) mCategoryPoisListView
				.findViewById(R.id.scrollv);
		final Spinner sp_subcategory = (Spinner) mCategoryPoisListView
				.findViewById(R.id.sp_subcategory);
		final LinearLayout linearLayout = (LinearLayout) mCategoryPoisListView
				.findViewById(R.id.clinearlayout);
		// Removes the previous scroll listener first. Without this, every rebuild would add
		// another one to the same ViewTreeObserver.
		if (onSCListener != null)
			scroll.getViewTreeObserver().removeOnScrollChangedListener(
					onSCListener);
		onSCListener = new onScrollChangedListener(sp_subcategory, linearLayout, scroll, cpa, mCategoryPoisListCML);
		scroll.getViewTreeObserver().addOnScrollChangedListener(onSCListener);
		scroll.fullScroll(ScrollView.FOCUS_UP);
		final TextView tv_withgift = (TextView) mCategoryPoisListView
				.findViewById(R.id.cml_restauration_with_gift);
		final TextView tv_else = (TextView) mCategoryPoisListView
				.findViewById(R.id.cml_else_restauration);

		if ("9".equals(categoryFromCategoryListId)) {
			// Spinner setup fires onItemSelected once on its own. This flag makes that first call
			// only clear the flag, so the lists built above are not rebuilt a second time.
			firstFilter = true;
			ArrayAdapter<String> adapterType = new ArrayAdapter<String>(MainActivity.this,
					android.R.layout.simple_spinner_item, sub_categories);
			adapterType
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_subcategory.setAdapter(adapterType);
			sp_subcategory.setVisibility(View.VISIBLE);

			sp_subcategory
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {
							if (!firstFilter) {
								list_counter = 0;
								ArrayList<CommercialElement> vipList = getVipRestauration();
								ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
								// Position 0 means no sub-category filter, so the full position
								// lists are restored.
								if (position != 0) {
									ArrayList<String> filteredVip = filterSubCategories(
											sub_categories.get(position),
											vipRestaurationPosition,
											vipList);
									cpaVip.update(filteredVip);
									ArrayList<String> filteredElse = filterSubCategories(
											sub_categories.get(position),
											elseCommercialPoiPosition,
											elseList);
									cpa.update(filteredElse, elseList);
									setListViewHeightBasedOnChildren(mCategoryPoisListCML);
									setListViewHeightBasedOnChildren(mCategoryPoisListCMLVip);
									if (filteredElse.size() == 0) {
										tv_else.setVisibility(View.GONE);
									} else {
										tv_else.setVisibility(View.VISIBLE);

									}
									// When no VIP entries match, both headers are hidden, even if
									// other entries remain.
									if (filteredVip.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else {
										tv_withgift.setVisibility(View.VISIBLE);

									}
								} else {
									cpaVip.update(vipRestaurationPosition);
									cpa.update(elseCommercialPoiPosition,
											elseList);
									setListViewHeightBasedOnChildren(mCategoryPoisListCML);
									setListViewHeightBasedOnChildren(mCategoryPoisListCMLVip);
									if (elseCommercialPoiPosition.size() == 0) {
										tv_else.setVisibility(View.GONE);
									} else {
										tv_else.setVisibility(View.VISIBLE);

									}
									if (vipRestaurationPosition.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else {
										tv_withgift.setVisibility(View.VISIBLE);
									}
								}
								scroll.fullScroll(ScrollView.FOCUS_UP);
							} else {
								firstFilter = false;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}

					});

			if ((vipRestaurationPosition.size() > 0)) {
				tv_withgift.setVisibility(View.VISIBLE);
				if (elseCommercialPoiPosition.size() > 0) {
					tv_else.setVisibility(View.VISIBLE);
				} else {
					tv_else.setVisibility(View.GONE);
				}

			} else {
				tv_withgift.setVisibility(View.GONE);
				tv_else.setVisibility(View.GONE);
			}
			mCategoryPoisListCMLVip.setVisibility(View.VISIBLE);

		} else {
			sp_subcategory.setVisibility(View.GONE);
			sp_subcategory.setVisibility(View.GONE);
			tv_withgift.setVisibility(View.GONE);
			tv_else.setVisibility(View.GONE);
			mCategoryPoisListCMLVip.setVisibility(View.GONE);

		}
		final EditText et_search = (EditText) mCategoryPoisListView
				.findViewById(R.id.cml_search_category_poi_edit);
		et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean action = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					list_counter = 0;
					ArrayList<String> filteredVip = new ArrayList<String>();
					// The VIP list is searched only for category 9. Elsewhere, filteredVip stays
					// empty and hides the VIP header.
					if (categoryFromCategoryListId.equals("9")) {
						ArrayList<CommercialElement> vipList = getVipRestauration();
						filteredVip = filterCommercialPoiName(
								et_search.getText().toString(),
								vipRestaurationPosition,
								vipList);
					}
					cpaVip.update(filteredVip);
					ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
					ArrayList<String> filteredElse = filterCommercialPoiName(
							et_search.getText().toString(),
							elseCommercialPoiPosition,
							elseList);

					cpa.update(filteredElse, elseList);
					setListViewHeightBasedOnChildren(mCategoryPoisListCML);
					setListViewHeightBasedOnChildren(mCategoryPoisListCMLVip);
					if (filteredElse.size() == 0) {
						tv_else.setVisibility(View.GONE);
					} else {
						tv_else.setVisibility(View.VISIBLE);

					}
					if (filteredVip.size() == 0) {
						tv_withgift.setVisibility(View.GONE);
						tv_else.setVisibility(View.GONE);
					} else {
						tv_withgift.setVisibility(View.VISIBLE);

					}
					scroll.fullScroll(ScrollView.FOCUS_UP);
					action = true;

				}
				return action;
			}
		});
		mCategoryPoisListCML.setAdapter(cpa);
		mCategoryPoisListCMLVip.setAdapter(cpaVip);

		// These ListViews sit inside a ScrollView, so their heights are set from their children
		// after the adapters are attached.
		setListViewHeightBasedOnChildren(mCategoryPoisListCML);
		setListViewHeightBasedOnChildren(mCategoryPoisListCMLVip);
		mCategoryPoisListCML.setOnItemClickListener(new CategoryPoiListListener());
		mCategoryPoisListCMLVip.setOnItemClickListener(new CategoryPoiListListener());
	}

	/**
	 * Sends the user id with city 1 and the app suffix as a fire-and-forget post. No listener is
	 * registered for the result.
	 */
	public void postAddUserTrip() {
		HashMap<String, String> data = new HashMap<String, String>();
			data.put("email", getUserUniqueId());
			data.put("city_id", String.valueOf(1L));
			data.put("trip_idapp", ".waw.gift");

			AsyncHttpPostUtils asyncHttpPostUtils = new AsyncHttpPostUtils(data);
			asyncHttpPostUtils.setSendingData(true);
			asyncHttpPostUtils.execute("https://tctrips.example/api/addusertrip");
	}

	/**
	 * Fetches the trips for a city, sorts them by name, and shows them for the current mode. The
	 * modes map to indexes: SINGLE=0, COUPLE=1, FAMILY=2, FRIENDS=3. The same index is passed to
	 * both removeActualTrip and the adapter.
	 */
	public void downloadMoreTrips(final Long cityId) {
		MoreTripsAsyncHttpPostUtils async = new MoreTripsAsyncHttpPostUtils();
		//ProgressDialog
		ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("uaktualniam wycieczki");
		// The dialog cannot be cancelled, so it stays until the async task dismisses it.
		pd.setCancelable(false);
		
		async.setProgressDialog(pd);
		async.setCityId(cityId);
		async.setMoreTripsDataDownloadListener(new MoreTripsAsyncHttpPostUtils.MoreTripsDataDownloadListener() {

			@Override
			public void dataDownloadedSuccessfully(final Object data) {
				/* NIE WYSWIETLAM AKTUALNEJ */
				mTripsFromMoreTripsList = (ArrayList<MoreTripsListItemDto>) data;
				// Sorting by name throws NullPointerException if any trip has a null name.
				Collections
				.sort(mTripsFromMoreTripsList,
						new Comparator<MoreTripsListItemDto>() {
							@Override
							public int compare(
									MoreTripsListItemDto result1,
									MoreTripsListItemDto result2) {
								return result1.getName().compareTo(
										result2.getName());
							}
						});
				
				if (mCurrentTripMode.equals(TripMode.SINGLE)) {

					mMoreTripsList.setAdapter(new MoreTripsAdapter(
							MainActivity.this,
							R.layout.more_trip_list_item,
							removeActualTrip(
									Utils.moreTripsListFilter(
											mTripsFromMoreTripsList,
											cityId), 0), 0));
				}
				if (mCurrentTripMode.equals(TripMode.COUPLE)) {
					mMoreTripsList.setAdapter(new MoreTripsAdapter(
							MainActivity.this,
							R.layout.more_trip_list_item,
							removeActualTrip(
									Utils.moreTripsListFilter(
											mTripsFromMoreTripsList,
											cityId), 1), 1));
				}
				if (mCurrentTripMode.equals(TripMode.FAMILY)) {
					mMoreTripsList.setAdapter(new MoreTripsAdapter(
							MainActivity.this,
							R.layout.more_trip_list_item,
							removeActualTrip(
									Utils.moreTripsListFilter(
											mTripsFromMoreTripsList,
											cityId), 2), 2));
				}
				if (mCurrentTripMode.equals(TripMode.FRIENDS)) {
					mMoreTripsList.setAdapter(new MoreTripsAdapter(
							MainActivity.this,
							R.layout.more_trip_list_item,
							removeActualTrip(
									Utils.moreTripsListFilter(
											mTripsFromMoreTripsList,
											cityId), 3), 3));
				}
			}

			@Override
			public void dataDownloadFailed() {

			}
		});
		// This argument is passed to execute as is. The city is given through setCityId above.
		async.execute("3");
	}





	private JSONObject mUserTrips;

	public void postGetUserTrips() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("email", getUserUniqueId());
		data.put("city_id", String.valueOf(1L));

		AsyncHttpPostUtils aSyncHttpPostUtils = new AsyncHttpPostUtils(data);
		aSyncHttpPostUtils.setSendingData(false);
		aSyncHttpPostUtils
				.setDataDownloadListener(new AsyncHttpPostUtils.DataDownloadListener() {
					@Override
					public void dataDownloadedSuccessfully(Object data) {
						mUserTrips = (JSONObject) data;
						// pomijam zapisywanie do bazy, tylko pobieram z serwera
						Log.d("MainActivity", "odebrane wycieczki "+data.toString()+" dla usera "+getUserUniqueId());
					}

					@Override
					public void dataDownloadFailed() {
						// On failure an empty object is stored, so readers of mUserTrips get an
						// empty value instead of a stale one, provided this callback has run.
						mUserTrips = new JSONObject();
					}
				});
		aSyncHttpPostUtils.execute("https://tctrips.example/api/getusertrips");
	}
	
	

	public String getDeviceUniqueId() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, androidId;
		// Concatenating with "" turns a null device id into the string "null" instead of throwing,
		// so hashCode below always has a value.
		tmDevice = "" + tm.getDeviceId();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// Builds the id from the two hashes rather than the raw values: the ANDROID_ID hash
		// becomes the high 64 bits and the device-id hash is shifted into the upper half of the
		// low 64 bits, so its lower 32 bits are always zero. The same inputs always give the same
		// UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32));
		String deviceId = deviceUuid.toString();
		return deviceId;

	}

	/**
	 * Returns the first account name that matches an email pattern. If none does, it falls back to
	 * the device-derived UUID. The server calls send this value in the "email" field, so the
	 * fallback id is sent in its place.
	 */
	public String getUserUniqueId() {
		Account[] accounts;
		String possibleEmail = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		accounts = AccountManager.get(getApplicationContext()).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;
				return possibleEmail;
			}
		}
		possibleEmail = getDeviceUniqueId();
		return possibleEmail;
	}

}
