/*
 * Serializable bean describing one photo: a Long id, several filename and path strings, a
 * description, a miniature string and four further Long fields, all reached through plain
 * accessors. PoiDto keeps a list of these and QuestionDto holds a single one, so this type travels
 * inside both when they are serialized.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;

public class PhotoDto implements Serializable{

	private static final long serialVersionUID = 2997897146176760158L;
	/**
	 * Wrapper Long rather than long, so an unset id stays null and can be told apart from 0; the
	 * four ti_ fields below behave the same way.
	 */
	private Long id;
	private String path;
	private String filename_on_server;
	private String description;
	private String filename_onscreen;
	private String miniature;
	private String origin_filename;
	private Long ti_t_i;
	private Long ti_t_id;
	private Long ti_tpoi_id;
	private Long ti_tq_id;
	
	
	/**
	 * Unboxing this or any other Long getter here into a long throws NullPointerException when the
	 * field was never set.
	 */
	public Long getTi_t_id() {
		return ti_t_id;
	}
	public void setTi_t_id(Long ti_t_id) {
		this.ti_t_id = ti_t_id;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getFilename_on_server() {
		return filename_on_server;
	}
	public void setFilename_on_server(String filename_on_server) {
		this.filename_on_server = filename_on_server;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFilename_onscreen() {
		return filename_onscreen;
	}
	public void setFilename_onscreen(String filename_onscreen) {
		this.filename_onscreen = filename_onscreen;
	}
	public String getMiniature() {
		return miniature;
	}
	/**
	 * Writes the miniature field that getMiniature returns.
	 */
	public void setMinaiture(String minature) {
		this.miniature = minature;
	}
	public String getOrigin_filename() {
		return origin_filename;
	}
	public void setOrigin_filename(String origin_filename) {
		this.origin_filename = origin_filename;
	}
	public Long getTi_t_i() {
		return ti_t_i;
	}
	public void setTi_t_i(Long ti_t_i) {
		this.ti_t_i = ti_t_i;
	}
	public Long getTi_tpoi_id() {
		return ti_tpoi_id;
	}
	public void setTi_tpoi_id(Long ti_tpoi_id) {
		this.ti_tpoi_id = ti_tpoi_id;
	}
	public Long getTi_tq_id() {
		return ti_tq_id;
	}
	public void setTi_tq_id(Long ti_tq_id) {
		this.ti_tq_id = ti_tq_id;
	}
	
	
	
	
}
