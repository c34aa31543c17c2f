/*
 * Serializable wrapper around one list of CategoryPoiDto; the list starts empty and the setter
 * replaces the reference, so getCategorypois returns null only after setCategorypois(null).
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RestaurantDataDto implements Serializable {

	private static final long serialVersionUID = 8441198838778991355L;
	private List<CategoryPoiDto> categorypois = new ArrayList<CategoryPoiDto>();

	public List<CategoryPoiDto> getCategorypois() {
		return categorypois;
	}

	public void setCategorypois(List<CategoryPoiDto> categorypois) {
		this.categorypois = categorypois;
	}

}
