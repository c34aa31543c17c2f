/*
 * Wraps a list of CityDto that starts empty. The getter widens it to Collection, while setCities
 * takes a List and stores that reference.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CitiesDto implements Serializable {
	
	private static final long serialVersionUID = -4300290978954363268L;
	
	private List<CityDto> cities= new ArrayList<CityDto>();

	public Collection<CityDto> getCities() {
		return cities;
	}

	public void setCities(List<CityDto> cities) {
		this.cities = cities;
	}

}
