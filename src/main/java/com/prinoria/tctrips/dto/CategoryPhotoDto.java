/*
 * Holds the metadata of one photo, with every value kept as a String behind its own getter and
 * setter. Jackson binds each JSON key to the setter with the same spelling after the set prefix,
 * so "size_kb" reaches setSize_kb.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Keys with no matching setter are skipped instead of failing the whole bind, so extra keys in the
 * input do not stop parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CategoryPhotoDto  implements Serializable{
	/**
	 * The fixed serialVersionUID keeps Java-serialized copies readable after compatible edits to
	 * the class.
	 */
	private static final long serialVersionUID = -3765357086955730663L;

	private String file;
	private String name;
	/**
	 * Ids and the size stay textual here. A caller that needs a number must parse them, and a key
	 * missing from the input leaves its field null.
	 */
	private String id;
	private String filename_on_server;
	private String miniature;
	private String path;
	private String origin_filename;
	private String ti_id;
	private String size_kb;
	private String filename_onscreen;
	private String short_description;
	private String image_title;
	private String image_description;

	
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFilename_on_server() {
		return filename_on_server;
	}
	public void setFilename_on_server(String filename_on_server) {
		this.filename_on_server = filename_on_server;
	}
	public String getMiniature() {
		return miniature;
	}
	public void setMiniature(String miniature) {
		this.miniature = miniature;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getOrigin_filename() {
		return origin_filename;
	}
	public void setOrigin_filename(String origin_filename) {
		this.origin_filename = origin_filename;
	}
	public String getTi_id() {
		return ti_id;
	}
	public void setTi_id(String ti_id) {
		this.ti_id = ti_id;
	}
	public String getSize_kb() {
		return size_kb;
	}
	public void setSize_kb(String size_kb) {
		this.size_kb = size_kb;
	}
	public String getFilename_onscreen() {
		return filename_onscreen;
	}
	public void setFilename_onscreen(String filename_onscreen) {
		this.filename_onscreen = filename_onscreen;
	}
	public String getShort_description() {
		return short_description;
	}
	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

	public String getImage_title() {
		return image_title;
	}
	public void setImage_title(String image_title) {
		this.image_title = image_title;
	}
	public String getImage_description() {
		return image_description;
	}
	public void setImage_description(String image_description) {
		this.image_description = image_description;
	}

}
