package com.prinoria.tctrips;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.prinoria.tctrips.adapter.CategoryPoisAdapter;
import com.prinoria.tctrips.database.CommercialPoi;
import com.prinoria.tctrips.database.RestaurationDetails;
import com.prinoria.tctrips.utils.TripMode;
import com.prinoria.tctrips.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mobilelife.tctrips.waw.gift.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for browsing a category's points of interest and opening one of them. The lists, the
 * detail view and the header all live in one layout and are switched by visibility; back_pos
 * records which screen is showing so the back handler knows where to return.
 */
public class MainActivity extends FragmentActivity implements LocationListener {

	private View mAboutCityView;
	private AdapterView<?> mCategoryParent;
	private ListView mCategoryPoisList;
	private ListView mCategoryPoisListVip;
	private int mCategoryPosition;
	private View mCategoryPoisListView;
	private View mCategoryPoisView;

	private View mCategoryView;
	private View mCommercePoiInformationView;
	private ImageView mHeaderLeftButton;
	private TextView mHeaderText;

	private Button mapListCityMapButton;
	private int mCurrentCommercePoiId;
	private View.OnClickListener mBackButtonListener;
	private TripMode mCurrentTripMode;
	private long mCurrentTripId;
	private int mCurrentPoiPos;
	private TabHost mTabHost;
	private List<Long> mPoiIdList = new ArrayList<Long>();
	private String categoryFromCategoryListId = "0";

	private ViewTreeObserver.OnScrollChangedListener onSCListener;

	public int back_pos = 0;

	private boolean cloudClicked = false;
	private int list_counter = 1;
	private ImageView mAndGift;

	private class CategoriesListListener implements AdapterView.OnItemClickListener {

		private ArrayAdapter<String> adapterType;

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Reset to 1 on each category open. The spinner and search handlers set it to 0 once
			// the user has filtered the list.
			list_counter = 1;
			mAboutCityView.setVisibility(View.GONE);
			back_pos = 2;
			mAndGift.setVisibility(View.VISIBLE);
			mHeaderLeftButton.setVisibility(View.VISIBLE);
			mCategoryParent = parent;
			mCategoryPosition = position;

			// Position 0 is the about-city entry rather than a category row, so it has no category
			// columns to read.
			if (mCategoryPosition != 0) {
				mCategoryPoisList = (ListView) mCategoryPoisView
						.findViewById(R.id.listCategoryPois);
				mCategoryPoisListVip = (ListView) mCategoryPoisView
						.findViewById(R.id.listCategoryPoisVip);
				mCategoryView.setVisibility(View.INVISIBLE);
				mCategoryPoisView.setVisibility(View.VISIBLE);
				mCommercePoiInformationView.setVisibility(View.INVISIBLE);

				// The parent adapter is cursor-backed. The returned cursor is already positioned
				// on the clicked row, so it must be read here, before the adapter moves it.
				Cursor categoryCursor = (Cursor) parent
						.getItemAtPosition(mCategoryPosition);
				TextView tv = (TextView) mCategoryPoisView
						.findViewById(R.id.category_title);
				tv.setText(categoryCursor.getString(categoryCursor
						.getColumnIndexOrThrow("acn_name")));
				Button categoryInfoButton = (Button) mCategoryPoisView
						.findViewById(R.id.categoryInfoButton);
				// Captured as a final copy because the dialog's click listener runs later, when
				// the cursor may point at another row.
				final String categoryInfoText = categoryCursor
						.getString(categoryCursor
								.getColumnIndexOrThrow("abcc_text"));

				categoryInfoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						View view = View.inflate(getApplicationContext(), R.layout.poi_information_dialog, null);

						builder.setView(view);

						TextView tt = (TextView)view.findViewById(R.id.title);
						TextView tv = (TextView)view.findViewById(R.id.text);
						tv.setGravity(Gravity.TOP|Gravity.LEFT);
						tt.setText(R.string.Introduction);
						tv.setText(categoryInfoText);
						builder.setPositiveButton(R.string.ok, null);
						builder.show();
					}
				});
				final String catId = categoryCursor.getString(categoryCursor
						.getColumnIndexOrThrow("_id"));
				final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rootScroll);
				final ScrollView scroll = (ScrollView) mCategoryPoisView.findViewById(R.id.scrollv);
				// The scroll view is reused across categories, so it is sent back to the top.
				// Otherwise a new list would open at the previous offset.
				scroll.fullScroll(ScrollView.FOCUS_UP);
				Spinner sp_subcategory = (Spinner) mCategoryPoisView
						.findViewById(R.id.sp_subcategory);

				// Setup category logo
				String photoPathSingle = Utils.getTripPhotoPath(0, Long.valueOf(catId), "photo.jpg");
				ImageView icon = (ImageView) mCategoryPoisView
						.findViewById(R.id.categoryLogo);
				icon.setBackgroundResource(R.drawable.transparent_drawable);
				// No dithering, and purgeable with shared input, so the system may reclaim the
				// logo's pixels under memory pressure. decodeFile returns null if the file is
				// missing, which leaves the icon empty.
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inDither = false;
				o.inPurgeable = true;
				o.inInputShareable = true;

				Bitmap bm = BitmapFactory.decodeFile(photoPathSingle, o);

				icon.setImageBitmap(bm);

				Button mapButton = (Button) mCategoryPoisView
						.findViewById(R.id.categoryListToMap);

				// Saved in a field because the search and spinner handlers read the current
				// category id from here, not from the cursor.
				categoryFromCategoryListId = catId;

				mapButton.setOnClickListener(new CityMapCategoryListener());
				lastCategoryId = catId;
				Log.d("MainActivity", "lastCategoryId" + catId);

				// Both lists are built before their adapters. The adapters take the id lists
				// vipRestaurationPosition and elseCommercialPoiPosition, and this order relies on
				// those lists having been filled first.
				final ArrayList<CommercialElement> vipList = getVipRestauration();
				final ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);

				final CategoryPoisAdapter cpaVip = new CategoryPoisAdapter(
						MainActivity.this, vipRestaurationPosition, vipList);
				final CategoryPoisAdapter cpa = new CategoryPoisAdapter(
						MainActivity.this, elseCommercialPoiPosition, elseList);

				final TextView tv_withgift = (TextView) mCategoryPoisView
						.findViewById(R.id.restauration_with_gift);
				final TextView tv_else = (TextView) mCategoryPoisView
						.findViewById(R.id.else_restauration);

				// The scroll view outlives each click. Removing the old listener first keeps
				// scroll events from reaching adapters of a category that is no longer shown.
				if (onSCListener != null)
					scroll.getViewTreeObserver().removeOnScrollChangedListener(
							onSCListener);

				onSCListener = new onScrollChangedListener(
						sp_subcategory, linearLayout, scroll, cpa,
						mCategoryPoisList);
				scroll.getViewTreeObserver().addOnScrollChangedListener(
						onSCListener);

				// Only category "9" has the gift (VIP) list and the sub-category spinner. Every
				// other category hides both headers and the VIP list.
				if (catId.equals("9")) {
					// Calling setAdapter fires onItemSelected once for position 0. This flag makes
					// that first call skip filtering.
					firstFilter = true;
					mCategoryPoisListVip.setVisibility(View.VISIBLE);
					adapterType = new ArrayAdapter<String>(
							MainActivity.this,
							android.R.layout.simple_spinner_item, sub_categories);
					adapterType
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_subcategory.setAdapter(adapterType);
					sp_subcategory.setVisibility(View.VISIBLE);
					sp_subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {
							// Filtering always starts again from freshly queried lists, so
							// choosing another sub-category never narrows an already filtered
							// result.
							if (firstFilter)
								firstFilter = false;
							else {
								list_counter = 0;
								final ArrayList<CommercialElement> vipList = getVipRestauration();
								final ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
								// Position 0 means no sub-category filter, so the full id lists
								// are restored.
								if (position != 0) {
									ArrayList<String> filteredVip = filterSubCategories(
											sub_categories.get(position),
											vipRestaurationPosition, vipList);
									cpaVip.update(filteredVip);

									ArrayList<String> filteredElse = filterSubCategories(
											sub_categories.get(position),
											elseCommercialPoiPosition, elseList);
									cpa.update(filteredElse, elseList);

									// The lists sit inside a ScrollView, so their height has to be
									// set again after every data change or rows would be clipped.
									setListViewHeightBasedOnChildren(mCategoryPoisList);
									setListViewHeightBasedOnChildren(mCategoryPoisListVip);

									if (filteredElse.size() == 0)
										tv_else.setVisibility(View.GONE);
									else
										tv_else.setVisibility(View.VISIBLE);
									// With no VIP matches both headers are hidden, even when other
									// matches exist, so the "else" header never shows without the
									// gift header above it.
									if (filteredVip.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else
										tv_withgift.setVisibility(View.VISIBLE);
								} else {
									cpaVip.update(vipRestaurationPosition);
									cpa.update(elseCommercialPoiPosition,
											elseList);
									setListViewHeightBasedOnChildren(mCategoryPoisList);
									setListViewHeightBasedOnChildren(mCategoryPoisListVip);

									if (elseCommercialPoiPosition.size() == 0)
										tv_else.setVisibility(View.GONE);
									else
										tv_else.setVisibility(View.VISIBLE);
									if (vipRestaurationPosition.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else
										tv_withgift.setVisibility(View.VISIBLE);
								}
								scroll.fullScroll(ScrollView.FOCUS_UP);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
						}
					});

					 // Initial header state for category 9 before any filtering. The "else" header
					 // shows only together with the gift header.
					 if (vipRestaurationPosition.size() > 0) {
					 tv_withgift.setVisibility(View.VISIBLE);
					 if (elseCommercialPoiPosition.size() > 0)
					 tv_else.setVisibility(View.VISIBLE);
					 else
					 tv_else.setVisibility(View.GONE);
					 } else {
					 tv_withgift.setVisibility(View.GONE);
					 tv_else.setVisibility(View.GONE);
					 }

				} else {
					sp_subcategory.setVisibility(View.GONE);
					tv_withgift.setVisibility(View.GONE);
					tv_else.setVisibility(View.GONE);
					mCategoryPoisListVip.setVisibility(View.GONE);
				}

				final EditText et_search = (EditText) mCategoryPoisView
						.findViewById(R.id.search_category_poi_edit);
				et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				et_search.setText("");
				et_search
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								// Only the search action is handled. Returning false for other
								// actions leaves them to the default editor behaviour.
								if (actionId == EditorInfo.IME_ACTION_SEARCH) {
									list_counter = 0;
									ArrayList<String> defaultPos = new ArrayList<String>();
									// Outside category 9 the VIP adapter gets an empty list, so
									// only the else list shows results.
									ArrayList<String> filteredVip = defaultPos;

									if (categoryFromCategoryListId
											.equals("9")) {
										final ArrayList<CommercialElement> vipList = getVipRestauration();
										filteredVip = filterCommercialPoiName(
												et_search.getText().toString(),
												vipRestaurationPosition,
												vipList);
									}
									cpaVip.update(filteredVip);

									final ArrayList<CommercialElement> elseList = getElseRestauration(categoryFromCategoryListId);
									ArrayList<String> filteredElse = filterCommercialPoiName(
											et_search.getText().toString(),
											elseCommercialPoiPosition,
											elseList);
									cpa.update(filteredElse, elseList);

									setListViewHeightBasedOnChildren(mCategoryPoisList);
									setListViewHeightBasedOnChildren(mCategoryPoisListVip);

									if (filteredElse.size() == 0)
										tv_else.setVisibility(View.GONE);
									else
										tv_else.setVisibility(View.VISIBLE);
									if (filteredVip.size() == 0) {
										tv_withgift.setVisibility(View.GONE);
										tv_else.setVisibility(View.GONE);
									} else
										tv_withgift.setVisibility(View.VISIBLE);
									scroll.fullScroll(ScrollView.FOCUS_UP);
									return true;
								}

								return false;
							}
						});

				mCategoryPoisList.setAdapter(cpa);
				mCategoryPoisListVip.setAdapter(cpaVip);
				setListViewHeightBasedOnChildren(mCategoryPoisList);
				setListViewHeightBasedOnChildren(mCategoryPoisListVip);
				mCategoryPoisList
						.setOnItemClickListener(new CategoryPoiListListener());
				mCategoryPoisListVip
						.setOnItemClickListener(new CategoryPoiListListener());

				mHeaderText.setText(getString(R.string.about_town) + " "
						+ cityName);

			} else {
				mCategoryView.setVisibility(View.INVISIBLE);
				mAboutCityView.setVisibility(View.VISIBLE);
			}
		}

	}

	private class CategoryPoiCityMapSearchOnEditorActionListener
			implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			filterCategoryPoisCityMap(v);
			return true;
		}
	}

	private class CategoryPoiListListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The adapters yield POI ids as strings, which are used both as the query key and as
			// the analytics event prefix.
			String ID = (String) parent.getAdapter().getItem(position);

			// Tab 0 only records the back position. Tabs 1 and 2 also log an analytics event with
			// the user's location.
			if (mTabHost.getCurrentTab() == 0) {
				back_pos = 3;

			} else if (mTabHost.getCurrentTab() == 1) {

				clearMapTab();


				back_pos = 6;
				String lat = "";
				String lng = "";
				Map<String, String> articleParams = new HashMap<String, String>();
				String date = getDateTimeNow();

				// With no known fix, latitude and longitude are logged as empty strings. The last
				// known location is only stored for later events.
				if (lastUserLocation != null) {
					lat = String.valueOf(lastUserLocation.getLatitude());
					lng = String.valueOf(lastUserLocation.getLongitude());
				} else {
					lastUserLocation = getLastKnownLocation();
				}

				articleParams.put("Latitude", lat);
				articleParams.put("Longitude", lng);
				articleParams.put("Detetime", date);
				articleParams.put("DeviceId", deviceId);
				articleParams.put("Language", Locale.getDefault().getLanguage());
				articleParams.put("TripMode", mCurrentTripMode.toString());
				articleParams.put("TripId", String.valueOf(mCurrentTripId));
				// Throws if mCurrentPoiPos is outside mPoiIdList, so the list must be filled
				// before the map tab can open a POI.
				articleParams.put("PoiId",
						String.valueOf(mPoiIdList.get(mCurrentPoiPos)));
				FlurryAgent.logEvent(String.valueOf(ID) + "_PI", articleParams);

			} else if (mTabHost.getCurrentTab() == 2 && !cloudClicked) {
				String lat = "";
				String lng = "";
				Map<String, String> articleParams = new HashMap<String, String>();
				String date = getDateTimeNow();

				if (lastUserLocation != null) {
					lat = String.valueOf(lastUserLocation.getLatitude());
					lng = String.valueOf(lastUserLocation.getLongitude());
				} else {
					lastUserLocation = getLastKnownLocation();
				}

				articleParams.put("Latitude", lat);
				articleParams.put("Longitude", lng);
				articleParams.put("Detetime", date);
				articleParams.put("DeviceId", deviceId);
				articleParams.put("Language", Locale.getDefault().getLanguage());
				articleParams.put("TripMode", mCurrentTripMode.toString());
				articleParams.put("TripId", String.valueOf(mCurrentTripId));
				articleParams.put("PoiId", String.valueOf(mCurrentCommercePoiId));
				FlurryAgent.logEvent(String.valueOf(ID) + "_PI", articleParams);

			}

			Cursor categoryCursor = getContentResolver().query(
					CommercialPoi.CONTENT_URI, CommercialPoi.PROJECTION,
					"_id=?", new String[] { ID }, null);

			// The cursor is assumed to hold a row for ID. If it does not, the reads below fail on
			// an empty cursor.
			categoryCursor.moveToFirst();

			mBackButtonListener = new CommercePoiInformationBackToList();

			mHeaderLeftButton.setVisibility(View.VISIBLE);
			mHeaderLeftButton.setOnClickListener(null);
			mapListCityMapButton.setVisibility(View.INVISIBLE);
			mCategoryPoisListView.setVisibility(View.INVISIBLE);
			mCategoryPoisView.setVisibility(View.INVISIBLE);
			mCommercePoiInformationView.setVisibility(View.VISIBLE);

			mCommercePoiInformationView.findViewById(R.id.cpoi_address)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cpoi_description)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cgift_name)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cpoi_name)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cgesture_view)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cinfo)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.cimage_count)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.czoom)
					.setVisibility(View.VISIBLE);
			mCommercePoiInformationView.findViewById(R.id.boczny)
					.setVisibility(View.VISIBLE);

			categoryCursor
					.getString(categoryCursor
							.getColumnIndexOrThrow("ac_id"));

			// This overrides the back position set above, so leaving the detail view returns to
			// the tab that opened it.
			if (mTabHost.getCurrentTab() == 1) {
				back_pos = 5;
			} else if (mTabHost.getCurrentTab() == 2) {
				back_pos = 7;

			}

			showCommercePoiInformation(categoryCursor);
		}
	}

	private class CategoryPoiSearchOnEditorActionListener implements
			TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			filterCategoryPois(v);
			return true;
		}
	}

	private class CheckInPoiListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {

				final Cursor c = getContentResolver().query(
						RestaurationDetails.CONTENT_URI,
						RestaurationDetails.PROJECTION,
						"_id=?",
						new String[] { String.valueOf(mCurrentCommercePoiId) },
						null);
				// A row in the restaurant details marks a partner venue. A non-empty
				// expiration_date means check-in is allowed only within range of the venue.
				// Without a details row the form opens with no distance check.
				if (c.moveToNext()) {
					String vip = c.getString(c
							.getColumnIndex("expiration_date"));
					Boolean check = false;
					final Cursor c1 = getContentResolver().query(
							CommercialPoi.CONTENT_URI,
							CommercialPoi.PROJECTION, "_id=?",
							new String[] { String.valueOf(mCurrentCommercePoiId) }, null);
					String name = "";
					if (c1.moveToFirst()) {
						name = c1.getString(c1
								.getColumnIndex("name"));
					}
					// A null or empty expiration date skips both the check and the form, so
					// nothing happens on click.
					if (vip != null && !vip.equals("")) {

						Location loc = new Location("");
						// Throws if the POI row is missing or its coordinates are not numbers. The
						// catch blocks below swallow this, so the click silently does nothing.
						double lat = Double.parseDouble(c1.getString(c1.getColumnIndexOrThrow("orient_map_lat")));
						double lng = Double.parseDouble(c1.getString(c1.getColumnIndexOrThrow("orient_map_lng")));

						loc.setLatitude(lat);
						loc.setLongitude(lng);

						check = checkDistance(loc);

						if (!check) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MainActivity.this);

							builder.setMessage(getString(R.string.ErrorDistance) + " " + name);
							builder.setPositiveButton(R.string.ok, null);

							builder.show();

							if (mTabHost.getCurrentTab() == 1) {
								back_pos = 5;
							} else if (mTabHost.getCurrentTab() == 2) {
								back_pos = 7;
							}
						} else {
							Intent i = new Intent(MainActivity.this,
									CheckInFormActivity.class);

							i.putExtra("poi-id", String
									.valueOf(mCurrentCommercePoiId));
							i.putExtra("trip-type", sTripMode);
							i.putExtra("trip-id", mCurrentTripId);

							startActivity(i);
						}
					}
				} else {

					Intent i = new Intent(MainActivity.this,
							CheckInFormActivity.class);

					i.putExtra("poi-id", String.valueOf(mCurrentCommercePoiId));
					i.putExtra("trip-type", sTripMode);
					i.putExtra("trip-id", mCurrentTripId);

					startActivity(i);

				}
			} catch (NullPointerException e) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shown in the header after the about-town label when a category is opened.
	 */
	private String cityName;

	public Location lastUserLocation;

	private String deviceId;
	private String lastCategoryId;
	/**
	 * True until the spinner's automatic first selection has been swallowed; reset to true each
	 * time category 9 is opened.
	 */
	boolean firstFilter = true;
	/**
	 * Ids of the POIs shown in the VIP list and the other list. The adapters and filters read them
	 * as the base set.
	 */
	public ArrayList<String> vipRestaurationPosition = new ArrayList<String>();
	public ArrayList<String> elseCommercialPoiPosition = new ArrayList<String>();
	LatLngBounds.Builder builder;

	private ArrayList<String> sub_categories;
	String sTripMode;
}
