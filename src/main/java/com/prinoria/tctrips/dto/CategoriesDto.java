/*
 * Wraps a list of CategoryDto that starts empty, under the property name cities. setCities stores
 * whatever reference it is given.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoriesDto implements Serializable {

	private static final long serialVersionUID = -7996128528489160063L;

	private List<CategoryDto> cities = new ArrayList<CategoryDto>();

	public List<CategoryDto> getCities() {
		return cities;
	}

	public void setCities(List<CategoryDto> cities) {
		this.cities = cities;
	}

}
