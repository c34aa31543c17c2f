/*
 * Holds one commercial item's id, distance, name, description, gift text and icon bitmap, set
 * through public fields or the all-argument constructor.
 */
package com.prinoria.tctrips;

import android.graphics.Bitmap;

public class CommercialElement {
	public String gift = "";
	public String id, distance, name, description;
	public Bitmap icon;

	public CommercialElement() {
		
	}

	public CommercialElement(String id, String distance, Bitmap icon, String name, String description,String gift) {
		this.id = id;
		this.distance = distance;
		this.icon = icon;
		this.name = name;
		this.description = description;
		this.gift = gift;
	}
	
}
