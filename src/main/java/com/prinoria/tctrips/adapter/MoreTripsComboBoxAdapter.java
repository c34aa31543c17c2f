/*
 * Spinner adapter that shows only the name of each ComboBoxElementDto. The closed spinner and its
 * drop-down both use the same single-TextView row, built by one shared method.
 */
package com.prinoria.tctrips.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinoria.tctrips.dto.ComboBoxElementDto;

import java.util.ArrayList;

/**
 * Shows the city names of the more-trips spinner; each item keeps its city id for the selection.
 */
public class MoreTripsComboBoxAdapter extends ArrayAdapter<ComboBoxElementDto> {

	private Context context;
	private int textViewResourceId;
	private ArrayList<ComboBoxElementDto> data;

	/**
	 * The layout's root must be the TextView that shows the city name.
	 */
	public MoreTripsComboBoxAdapter(Context context, int textViewResourceId, ArrayList<ComboBoxElementDto> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCityRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCityRow(position, convertView, parent);
	}

	private View getCityRow(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. A new row is inflated through the context cast to
		// Activity, so the adapter must be built with an Activity.
		TextView row = (TextView) convertView;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = (TextView) inflater.inflate(textViewResourceId, parent, false);
		}
		// Only the name is shown; the id stays in the item and is read through getItem.
		row.setText(data.get(position).getName());
		return row;
	}
}
