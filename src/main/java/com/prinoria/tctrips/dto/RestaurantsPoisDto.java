/*
 * Serializable top-level holder whose only property, data, nests a RestaurantDataDto and starts as
 * a fresh instance rather than null.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips unknown properties at this level only; the nested RestaurantDataDto has no such
 * annotation.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RestaurantsPoisDto implements Serializable{

	private static final long serialVersionUID = -1029740810642066414L;

	private RestaurantDataDto data = new RestaurantDataDto();

	public RestaurantDataDto getData() {
		return data;
	}

	public void setData(RestaurantDataDto data) {
		this.data = data;
	}
	
	
}
