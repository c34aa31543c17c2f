/*
 * Shows a walking route from a source point to a destination point on a Google map and collects
 * text directions for it. onCreate reads both points from the intent extras, marks the
 * destination, and starts connectAsyncTask. That task's background step, fetchData, downloads the
 * Directions XML into doc, and its UI step turns the steps into directionTextData for the tips
 * dialog. onCreate also passes the points to GetDirectionsAsyncTask through findDirections and
 * prepares the camera update cu with centerOverlays. handleGetDirectionsResult draws a list of
 * route points as a polyline and then moves the camera with cu, so centerOverlays must have run
 * before it.
 */
package com.prinoria.tctrips;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinoria.tctrips.activity.AR;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GoogleDirectionsActivity extends FragmentActivity {

	public static final String TAG = "GoogleDirectionsActivity";
	private GoogleDirectionsActivity _activity;
	private long mCurrentGroupId;
	/**
	 * Starts empty and is filled only by connectAsyncTask when the response status is OK; until
	 * then the tips dialog shows an empty text.
	 */
	private String directionTextData = "";
	private boolean commerceFlag;
	/**
	 * Camera target built by centerOverlays and applied in handleGetDirectionsResult; it is null
	 * until centerOverlays runs.
	 */
	CameraUpdate cu;
	GoogleMap map;
	GeoPoint srcGeoPoint;
	GeoPoint destGeoPoint;
	private LatLng from;
	private LatLng to;
	LatLngBounds.Builder builder;
	/**
	 * Parsed Directions response; it stays null when fetchData fails, which onPostExecute treats
	 * as no route.
	 */
	Document doc = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_directions_map);
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		map.setMyLocationEnabled(true);
		map.getUiSettings().setMapToolbarEnabled(false);
		 _activity = this;
		
		new Intent(this, AR.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Button googleTips = (Button) findViewById(R.id.googleTipsButton);
		Button ARTips = (Button) findViewById(R.id.ARTipsButton);
		
		//Get source and destination information from the previous activity.
		Bundle extras = getIntent().getExtras();
		// The source arrives as double extras with 0 as the default, while the destination arrives
		// as strings that are parsed, so a missing or non-numeric destination string throws here
		// and ends onCreate.
		double src_lat = extras.getDouble("src-point-lan", 0);
		double src_long = extras.getDouble("src-point-long", 0);
		from = new LatLng(src_lat, src_long);
		double dest_lat = Double.parseDouble(extras.getString("dest-point-lan"));
		double dest_long = Double.parseDouble(extras.getString("dest-point-long"));
		to = new LatLng(dest_lat, dest_long);
		commerceFlag = extras.getBoolean("commerce-flag");
		mCurrentGroupId = extras.getLong("group-id");

		// GeoPoint stores micro-degrees as ints and truncates, so 52.2296756 becomes 52229675;
		// fetchData divides by 1.0E6 to get degrees back for the request URL.
		srcGeoPoint = new GeoPoint((int)(src_lat*1000000), (int)(src_long*1000000));
		destGeoPoint =  new GeoPoint((int)(dest_lat*1000000), (int)(dest_long*1000000));
		
		Drawable destdrawable = createFromView(extras.getInt("poi-post-direction"));

		final String id = extras.getString("_id");
		final Intent i = new Intent(this, AR.class);
		
		// The AR button starts hidden, so its listener below runs only if the button is made
		// visible.
		ARTips.setVisibility(View.GONE);
		
		//Start the AR view on click
		
		ARTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// The AR activity receives the POI id under the key path, together with the group
            	// id, mode 2 and the commerce flag.
            	i.putExtra("path", id);
				i.putExtra("group-id", mCurrentGroupId);
				i.putExtra("ar-mode", 2);
				i.putExtra("commerce-flag", commerceFlag);
				startActivity(i);
            }
        });
		
		googleTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GoogleDirectionsActivity.this);

				View view = View.inflate(getApplicationContext(),
						R.layout.poi_information_dialog, null);
				builder.setView(view);

				TextView tt = (TextView) view.findViewById(R.id.title);
				TextView tv = (TextView) view.findViewById(R.id.text);
				tv.setGravity(Gravity.TOP | Gravity.LEFT);

				tt.setText(R.string.Direction);
				// Shows whatever directionTextData holds at the moment of the tap, which is empty
				// until the route text has been built.
				tv.setText(directionTextData);

				builder.setPositiveButton(R.string.ok, null);

				builder.show();

			}
		});	
		
		
		map.addMarker(new MarkerOptions()
        .position(new LatLng(dest_lat, dest_long))
        .title("Hello!")
        .snippet("This is dest Location.")
        .icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable)destdrawable).getBitmap())));
		connectAsyncTask _connectAsyncTask = new connectAsyncTask();
		_connectAsyncTask.execute();
		
		ArrayList<LatLng> mMarkers = new ArrayList<LatLng>();
		mMarkers.add(new LatLng(src_lat, src_long));
		mMarkers.add(new LatLng(dest_lat, dest_long));
		
		// The mode is fixed to walking, the same mode the fetchData URL requests.
		findDirections(src_lat, src_long, dest_lat, dest_long, "walking");
		// Only stores cu from the two points; the camera moves later, in
		// handleGetDirectionsResult.
		centerOverlays(mMarkers);
	}

	
	/**
	 * Packs the coordinates as strings, plus the mode, under fixed keys into a map and hands it,
	 * with this activity, to GetDirectionsAsyncTask; the local map shadows the GoogleMap field.
	 */
	public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
		map.put("user_current_long", String.valueOf(fromPositionDoubleLong));
		map.put("destination_lat", String.valueOf(toPositionDoubleLat));
		map.put("destination_long", String.valueOf(toPositionDoubleLong));
		map.put("directions_mode", mode);

		GetDirectionsAsyncTask asyncTask = new GetDirectionsAsyncTask(this);
		asyncTask.execute(map);
	}

	

	/**
	 * Builds bounds covering every given point and stores a camera update that fits them with 150
	 * px padding; an empty list makes builder.build() throw IllegalStateException.
	 */
	public void centerOverlays(ArrayList<LatLng> mMarkers){
		builder = new LatLngBounds.Builder();

		for(LatLng m : mMarkers) {
			builder.include(m);
		}
		LatLngBounds bounds = builder.build();
		int padding = 150; // offset from edges of the map in pixels
		cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
	}

	protected boolean isRouteDisplayed()
	{
		return false;
	}

	/**
	 * Runs on the background thread of connectAsyncTask. It builds a GET URL such as
	 * origin=52.229675,21.012229&destination=...&language=en&mode=walking and parses the response
	 * body as XML into doc. Each listed exception is only printed, which leaves doc null, so
	 * onPostExecute reports that no route was found.
	 */
	void fetchData()
	{
		StringBuilder urlString = new StringBuilder();

		urlString.append("https://maps.google.com/maps/api/directions/xml?");
		urlString.append("origin="); //from
		urlString.append(Double.toString(srcGeoPoint.getLatitudeE6() /1.0E6) );
		urlString.append(",");
		urlString.append(Double.toString(srcGeoPoint.getLongitudeE6() /1.0E6 ));
		urlString.append("&destination="); //to
		urlString.append(Double.toString(destGeoPoint.getLatitudeE6() /1.0E6 ));
		urlString.append(",");
		urlString.append(Double.toString(destGeoPoint.getLongitudeE6() /1.0E6));
		urlString.append("&language=");
		// The language parameter is the language of the device's default locale, for example de.
		urlString.append(Locale.getDefault().getLanguage());
		urlString.append("&mode=walking");
		urlString.append("&sensor=false");
		Log.d(TAG, "URL: " + urlString.toString());
		try 
		{
			URL url = new URL( urlString.toString());
			HttpURLConnection urlConnection= (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();  
			doc = db.parse(urlConnection.getInputStream());

		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a polyline string into points. Each value is read as 5-bit chunks: the char code
	 * minus 63 supplies the low five bits, shifted into place, and reading continues while bit
	 * 0x20 is set. The low bit of the result picks the sign: 'A' gives b=2, result 2, delta +1,
	 * while '@' gives result 1, delta -1. Deltas accumulate into lat and lng in units of 1e-5
	 * degrees and are then scaled to micro-degrees, so lat 1 becomes 10. A string ending mid-value
	 * throws StringIndexOutOfBoundsException.
	 */
	List<GeoPoint> decodePoly(String encoded) {  

		List<GeoPoint> poly = new ArrayList<GeoPoint>();  
		int index = 0, len = encoded.length();  
		int lat = 0, lng = 0;  

		while (index < len) {  
			int b, shift = 0, result = 0;  
			do {  
				b = encoded.charAt(index++) - 63;  
				result |= (b & 0x1f) << shift;  
				shift += 5;  
			} while (b >= 0x20);  


			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));  
			lat += dlat;  

			shift = 0;  
			result = 0;  
			do {  
				b = encoded.charAt(index++) - 63;  
				result |= (b & 0x1f) << shift;  
				shift += 5;  
			} while (b >= 0x20);  


			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));  
			lng += dlng;  

			GeoPoint p = new GeoPoint(
					(int)((((double) lat/100000)* 1000000)),
					(int)((((double) lng/100000) * 1000000)));

			poly.add(p);  
		}  

		return poly;  
	}


	/**
	 * Shows an indeterminate progress dialog, runs fetchData off the UI thread, then builds
	 * directionTextData from doc; the dialog is dismissed on each outcome.
	 */
	private class connectAsyncTask extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(_activity);
			progressDialog.setMessage(getString(R.string.RouteGoogleMap));
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			fetchData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(doc != null){
				NodeList _nodelist = doc.getElementsByTagName("status");
				Node node1 = _nodelist.item(0);
				// Reads the text of the first status element; a response without one, or with an
				// empty one, throws NullPointerException here.
				String stat = node1.getChildNodes().item(0).getNodeValue();
				if(stat.equalsIgnoreCase("OK"))
				{
					NodeList _nodelist_html = doc.getElementsByTagName("html_instructions");
					// Holds all text elements in document order. The loop takes index i*2+1,
					// assuming two per instruction with the second one shown after the dash, so
					// step 0 uses item 1 and step 2 uses item 5.
					NodeList _nodelist_distance = doc.getElementsByTagName("text");
					
					for(int i=0;i<_nodelist_html.getLength();i++){
						Node e = _nodelist_html.item(i);
						// fromHtml strips the markup from each instruction, so Turn <b>left</b>
						// becomes Turn left.
						directionTextData += Html.fromHtml(e.getChildNodes().item(0).getNodeValue()).toString();
						directionTextData +=  " - "+ _nodelist_distance.item(i*2+1).getChildNodes().item(0).getNodeValue()+"\n\n"; 
					}
					directionTextData +="\n\n\u0412\u00a92013 GeoBasis-DEBKG (\u0412\u00a92009), Google";
					progressDialog.dismiss();
				}else{
					progressDialog.dismiss();
					showAlert("Unable to find the route");
				}
			}else{
				progressDialog.dismiss();
				showAlert("Unable to find the route");
			}



		}
	}

	/**
	 * Uses the same dialog layout and title as the tips dialog, with the given message as the
	 * body.
	 */
	private void showAlert(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				GoogleDirectionsActivity.this);

		View view = View.inflate(getApplicationContext(),
				R.layout.poi_information_dialog, null);
		builder.setView(view);

		TextView tt = (TextView) view.findViewById(R.id.title);
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setGravity(Gravity.TOP | Gravity.LEFT);

		tt.setText(R.string.Direction);
		tv.setText(message);

		builder.setPositiveButton(R.string.ok, null);

		builder.show();

	}

		
	@SuppressWarnings("deprecation")
	public Drawable createFromView(int positionNumber)
	{
		return  getResources().getDrawable(R.drawable.me);
	}
	
	@SuppressWarnings("deprecation")
	public Drawable createFromViewSrc(int positionNumber)
	{
		return  getResources().getDrawable(R.drawable.dest);
	}
	
	/**
	 * Looks the map up again from the fragment and draws a 9 px blue geodesic line through the
	 * points in list order. It then moves the camera to cu and animates to it, so cu must already
	 * be set by centerOverlays.
	 */
	public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints)
	{
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		PolylineOptions rectLine = new PolylineOptions().width(9).color(
				Color.BLUE).geodesic(true);
		for (int i = 0; i < directionPoints.size(); i++) {  
            rectLine.add(directionPoints.get(i));
        }      
		map.addPolyline(rectLine);
		map.moveCamera(cu);
		map.animateCamera(cu);
	}
}
