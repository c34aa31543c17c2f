/*
 * Serializable pair of a Long tpoi_subcategory_id and a String tpoi_subcategory_name with plain
 * accessors; both start null, and nothing here validates either or keeps them consistent.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;

public class SubcategoryDto implements Serializable {

	private static final long serialVersionUID = -9094318127106489337L;
	private Long tpoi_subcategory_id;
	private String tpoi_subcategory_name;

	public Long getTpoi_subcategory_id() {
		return tpoi_subcategory_id;
	}

	public void setTpoi_subcategory_id(Long tpoi_subcategory_id) {
		this.tpoi_subcategory_id = tpoi_subcategory_id;
	}

	public String getTpoi_subcategory_name() {
		return tpoi_subcategory_name;
	}

	public void setTpoi_subcategory_name(String tpoi_subcategory_name) {
		this.tpoi_subcategory_name = tpoi_subcategory_name;
	}

}
