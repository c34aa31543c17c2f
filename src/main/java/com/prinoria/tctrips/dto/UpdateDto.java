package com.prinoria.tctrips.dto;

import java.io.Serializable;

/**
 * Answer of the trip update check: whether the trip changed since the given timestamp.
 */
public class UpdateDto implements Serializable {

	private static final long serialVersionUID = -2311452276520786617L;
	/**
	 * This defaults to false, so an answer that never sets it reads as no update.
	 */
	private boolean update;

	public boolean getUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

}
