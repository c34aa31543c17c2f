package com.prinoria.tctrips.dto;

import java.io.Serializable;

/**
 * A city of the more-trips spinner: its id and name.
 */
public class ComboBoxElementDto implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize
	 * (InvalidClassException).
	 */
	private static final long serialVersionUID = -6406930458290113574L;
	private long id;
	private String name;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
