package com.prinoria.tctrips.dto;

import java.io.Serializable;

/**
 * One city of CitiesDto; nothing reads its fields.
 */
public class CityDto implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 5723034582360142417L;

}
