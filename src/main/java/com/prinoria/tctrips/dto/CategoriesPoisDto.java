/*
 * Wraps a list of CategoryPoiDto under the property categorypois. The list starts empty, so a
 * fresh instance yields an empty list until setCategorypois replaces the reference.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoriesPoisDto implements Serializable {

	private static final long serialVersionUID = 8441198838778991355L;
	
	
	private List<CategoryPoiDto> categorypois=new ArrayList<CategoryPoiDto>();

	public List<CategoryPoiDto> getCategorypois() {
		return categorypois;
	}

	public void setCategorypois(List<CategoryPoiDto> categorypois) {
		this.categorypois = categorypois;
	}

	
	
}
