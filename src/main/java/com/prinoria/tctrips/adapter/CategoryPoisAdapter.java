/*
 * Shows a filtered list of commercial POIs. data holds positions into elements as decimal strings,
 * so each row draws from elements.get(Integer.parseInt(data.get(position))). The two update
 * methods swap in a new index list, optionally with a new element list, and tell the list to
 * redraw. getView reuses a passed-in view, fills it from the chosen element and hides the parts
 * that are empty.
 */
package com.prinoria.tctrips.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoria.tctrips.CommercialElement;
import com.mobilelife.tctrips.waw.gift.R;

import java.util.ArrayList;

public class CategoryPoisAdapter  extends BaseAdapter {
	
	public static final String TAG = "CategoryPoisAdapter";
	
	/**
	 * Decimal-string indices into elements. Its size is the row count, so an element can appear
	 * once, several times or not at all.
	 */
	ArrayList<String> data;
	ArrayList<CommercialElement> elements ;	
	Activity context;
	private LayoutInflater inflater;
	
	public CategoryPoisAdapter (Activity context, ArrayList<String> data, ArrayList<CommercialElement> elements) {
		this.data = data;
		this.elements = elements;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the current elements, so every index in the new list must still be valid for them. A
	 * non-numeric entry throws NumberFormatException when its row is drawn.
	 */
	public void update (ArrayList<String> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void update (ArrayList<String> data, ArrayList<CommercialElement> elements) {
		this.data = data;
		this.elements = elements;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the element's id, not the element itself. With data ["3","0"], position 0 yields
		// elements.get(3).id.
		return elements.get((Integer.parseInt(data.get(position)))).id;      
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		if (convertView == null) {
			view = inflater.inflate(R.layout.trip_item, null);
		} else {
			view = convertView;
		}
		
		CommercialElement ce = elements.get((Integer.parseInt(data.get(position))));
		String name = ce.name;
        String gift = ce.gift;
        String description = ce.description;
        String distance = ce.distance;
        Bitmap bm = ce.icon;
		
		TextView tv_name, tv_gift, tv_desc, trip_distance;
		
		tv_name = (TextView) view.findViewById(R.id.trip_name);
		tv_gift = (TextView) view.findViewById(R.id.gift_desc);
		tv_desc = (TextView) view.findViewById(R.id.trip_desc);
		trip_distance = (TextView) view.findViewById(R.id.trip_distance);
		
		ImageView icon = (ImageView)view.findViewById(R.id.trip_icon);
		// The transparent background is set on every bind. A null icon hides the view with
		// INVISIBLE, so its space is kept.
		icon.setBackgroundResource(R.drawable.transparent_drawable);
		if (bm!=null){
			icon.setImageBitmap(bm);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		
		// gift and distance must be non-null. An empty string hides the matching view with GONE,
		// so it takes no space, and a reused view is made visible again in the else branch.
		if (gift.equals("")){
			tv_gift.setVisibility(View.GONE);
		} else {
			tv_gift.setVisibility(View.VISIBLE);
			tv_gift.setText(gift);
		}
		
		if (distance.equals("")){
			trip_distance.setVisibility(View.GONE);
		} else {
			trip_distance.setVisibility(View.VISIBLE);
			// Shows the localized prefix followed by the distance, for example "120 m" when
			// distance is "120".
			trip_distance.setText(view.getResources().getString(R.string.DistanceFromU)+" " + distance + " m");
		}
		tv_name.setText(name);
		tv_desc.setText(description);
		return view;
	}

}
