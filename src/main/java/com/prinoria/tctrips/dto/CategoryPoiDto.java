/*
 * Carries one point of interest as bound from JSON. It has flat String fields in tpoi_, tpoic_ and
 * acab_ groups, plus two nested lists: photos as CategoryPhotoDto and categories as
 * SubcategoryDto. Jackson maps each JSON key to the property spelled the same in the accessor
 * names, so "tpoi_city_id" reaches setTpoi_city_id. Nothing here converts or checks values:
 * coordinates, ids, dates and flags all stay the raw text received, and any key absent from the
 * input leaves its field null.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ignoreUnknown lets the input carry keys this class has no property for without the bind
 * throwing; those keys are discarded. A misspelled setter name has the same silent effect, because
 * its key then counts as unknown and the field stays null.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CategoryPoiDto  implements Serializable{

	/**
	 * The fixed value keeps Java-serialized instances readable across compatible edits. Changing a
	 * field's type still breaks reading older streams.
	 */
	private static final long serialVersionUID = 8977880389027050711L;

	/**
	 * The identifier is a String like every other scalar here. Instances must be compared with
	 * equals, and numeric ordering needs parsing first, since "10" sorts before "9" as text.
	 */
	private String tpoi_id;

	/**
	 * The date is kept as received. No date format is assumed or parsed by this class, and the
	 * same holds for tpoi_abonament_expiration_date.
	 */
	private String tpoi_date_create;
	/**
	 * Flags such as tpoi_deleted and tpoi_active are text too, so a test must compare against the
	 * exact string the input uses rather than a boolean.
	 */
	private String tpoi_deleted;
	private String tpoi_group_code;
	private String tpoi_city_id;

	/**
	 * The tpoic_ fields form a second group. The variants ending in _family, _friends, _couple and
	 * _single are separate properties, so each variant needs its own key in the input to be
	 * filled.
	 */
	private String tpoic_id;
	private String tpoic_tpoi_id;
	private String tpoic_lang_id;
	private String tpoic_orient_name;
	private String tpoic_text;
	private String tpoic_text_idea;
	private String tpoic_see_elements;
	private String tpoic_text_idea_family;
	private String tpoic_text_idea_friends;
	private String tpoic_text_idea_couple;
	private String tpoic_text_idea_single;
	private String tpoic_text_family;
	private String tpoic_text_friends;
	private String tpoic_text_couple;
	private String tpoic_text_single;
	private String tpoic_see_elements_family;
	private String tpoic_see_elements_friends;
	private String tpoic_see_elements_couple;
	private String tpoic_see_elements_single;	
	private String tpoic_name;
	
	/**
	 * The acab_ fields are a third group, bound the same way. acab_tpoi_id and tpoic_tpoi_id are
	 * independent properties, and this class does not keep them in step with tpoi_id.
	 */
	private String acab_id;
	private String acab_abc_id;
	private String acab_tpoi_id;
	private String acab_lang_id;
	/**
	 * tpoi_logo_on_server and tpoi_gift_filename_on_server hold the text as received; this class
	 * builds no paths or URLs from them.
	 */
	private String tpoi_logo_on_server;
	private String tpoi_ac_cat;
	private String tpoi_address;
	private String tpoi_text;
	private String tpoi_active;
	private String tpoi_name;
	private String tpoi_gift_name;
	/**
	 * Map values stay strings. A caller must parse latitude, longitude and zoom, e.g.
	 * Double.parseDouble("12.5"), and must handle null when a key was absent or
	 * NumberFormatException for text that does not parse.
	 */
	private String tpoi_orient_map_lng;
	private String tpoi_orient_map_lat;
	private String tpoi_orient_map_zoom;
	private String tpoi_gift_description;
	private String tpoi_gift_filename_on_server;
	private String tpoi_description_text;
	
	/**
	 * The three tpoi_abonament_ fields are independent strings. An expiration date can be set
	 * while the related ids stay null, since nothing here ties them together.
	 */
	private String tpoi_abonament_poi_id;
	private String tpoi_abonament_trip_id;
	private String tpoi_abonament_expiration_date;
	
	
	/**
	 * Both lists start as empty ArrayLists, so a bind whose input omits the key still yields an
	 * empty list. Only an explicit null in the input, or null passed to the setter, makes the
	 * getter return null.
	 */
	private List<CategoryPhotoDto> foto=new ArrayList<CategoryPhotoDto>();
	/**
	 * Jackson reads the element type from the setter's generic parameter, so it builds one
	 * SubcategoryDto for each entry of the JSON array.
	 */
	private List<SubcategoryDto> tpoi_categories=new ArrayList<SubcategoryDto>();
	
	
	/**
	 * The accessors below are not in field order. Each one only reads or writes its one field,
	 * with no checks or conversion.
	 */
	public String getTpoi_address() {
		return tpoi_address;
	}

	public void setTpoi_address(String tpoi_address) {
		this.tpoi_address = tpoi_address;
	}

	public String getTpoi_logo_on_server() {
		return tpoi_logo_on_server;
	}

	public void setTpoi_logo_on_server(String tpoi_logo_on_server) {
		this.tpoi_logo_on_server = tpoi_logo_on_server;
	}

	public String getTpoi_gift_filename_on_server() {
		return tpoi_gift_filename_on_server;
	}

	public void setTpoi_gift_filename_on_server(String tpoi_gift_filename_on_server) {
		this.tpoi_gift_filename_on_server = tpoi_gift_filename_on_server;
	}

	public String getTpoi_description_text() {
		return tpoi_description_text;
	}

	public void setTpoi_description_text(String tpoi_description_text) {
		this.tpoi_description_text = tpoi_description_text;
	}

	public String getTpoi_abonament_expiration_date() {
		return tpoi_abonament_expiration_date;
	}

	public void setTpoi_abonament_expiration_date(
			String tpoi_abonament_expiration_date) {
		this.tpoi_abonament_expiration_date = tpoi_abonament_expiration_date;
	}

	public String getTpoi_abonament_trip_id() {
		return tpoi_abonament_trip_id;
	}

	public void setTpoi_abonament_trip_id(String tpoi_abonament_trip_id) {
		this.tpoi_abonament_trip_id = tpoi_abonament_trip_id;
	}

	public String getTpoi_abonament_poi_id() {
		return tpoi_abonament_poi_id;
	}

	public void setTpoi_abonament_poi_id(String tpoi_abonament_poi_id) {
		this.tpoi_abonament_poi_id = tpoi_abonament_poi_id;
	}

	public String getTpoi_gift_name() {
		return tpoi_gift_name;
	}

	public void setTpoi_gift_name(String tpoi_gift_name) {
		this.tpoi_gift_name = tpoi_gift_name;
	}

	public String getTpoi_gift_description() {
		return tpoi_gift_description;
	}

	public void setTpoi_gift_description(String tpoi_gift_description) {
		this.tpoi_gift_description = tpoi_gift_description;
	}

	public String getTpoi_id() {
		return tpoi_id;
	}

	public void setTpoi_id(String tpoi_id) {
		this.tpoi_id = tpoi_id;
	}

	public String getTpoi_orient_map_lat() {
		return tpoi_orient_map_lat;
	}

	public void setTpoi_orient_map_lat(String tpoi_orient_map_lat) {
		this.tpoi_orient_map_lat = tpoi_orient_map_lat;
	}

	public String getTpoi_orient_map_lng() {
		return tpoi_orient_map_lng;
	}

	public void setTpoi_orient_map_lng(String tpoi_orient_map_lng) {
		this.tpoi_orient_map_lng = tpoi_orient_map_lng;
	}

	public String getTpoi_orient_map_zoom() {
		return tpoi_orient_map_zoom;
	}

	public void setTpoi_orient_map_zoom(String tpoi_orient_map_zoom) {
		this.tpoi_orient_map_zoom = tpoi_orient_map_zoom;
	}

	public String getTpoi_date_create() {
		return tpoi_date_create;
	}

	public void setTpoi_date_create(String tpoi_date_create) {
		this.tpoi_date_create = tpoi_date_create;
	}

	public String getTpoi_active() {
		return tpoi_active;
	}

	public void setTpoi_active(String tpoi_active) {
		this.tpoi_active = tpoi_active;
	}

	public String getTpoi_deleted() {
		return tpoi_deleted;
	}

	public void setTpoi_deleted(String tpoi_deleted) {
		this.tpoi_deleted = tpoi_deleted;
	}

	public String getTpoi_ac_cat() {
		return tpoi_ac_cat;
	}

	public void setTpoi_ac_cat(String tpoi_ac_cat) {
		this.tpoi_ac_cat = tpoi_ac_cat;
	}

	public String getTpoi_group_code() {
		return tpoi_group_code;
	}

	public void setTpoi_group_code(String tpoi_group_code) {
		this.tpoi_group_code = tpoi_group_code;
	}

	public String getTpoi_city_id() {
		return tpoi_city_id;
	}

	public void setTpoi_city_id(String tpoi_city_id) {
		this.tpoi_city_id = tpoi_city_id;
	}

	public String getTpoic_id() {
		return tpoic_id;
	}

	public void setTpoic_id(String tpoic_id) {
		this.tpoic_id = tpoic_id;
	}

	public String getTpoic_tpoi_id() {
		return tpoic_tpoi_id;
	}

	public void setTpoic_tpoi_id(String tpoic_tpoi_id) {
		this.tpoic_tpoi_id = tpoic_tpoi_id;
	}

	public String getTpoic_lang_id() {
		return tpoic_lang_id;
	}

	public void setTpoic_lang_id(String tpoic_lang_id) {
		this.tpoic_lang_id = tpoic_lang_id;
	}

	public String getTpoic_orient_name() {
		return tpoic_orient_name;
	}

	public void setTpoic_orient_name(String tpoic_orient_name) {
		this.tpoic_orient_name = tpoic_orient_name;
	}

	public String getTpoic_text() {
		return tpoic_text;
	}

	public void setTpoic_text(String tpoic_text) {
		this.tpoic_text = tpoic_text;
	}

	public String getTpoic_text_idea() {
		return tpoic_text_idea;
	}

	public void setTpoic_text_idea(String tpoic_text_idea) {
		this.tpoic_text_idea = tpoic_text_idea;
	}

	public String getTpoic_see_elements() {
		return tpoic_see_elements;
	}

	public void setTpoic_see_elements(String tpoic_see_elements) {
		this.tpoic_see_elements = tpoic_see_elements;
	}

	public String getTpoic_text_idea_family() {
		return tpoic_text_idea_family;
	}

	public void setTpoic_text_idea_family(String tpoic_text_idea_family) {
		this.tpoic_text_idea_family = tpoic_text_idea_family;
	}

	public String getTpoic_text_idea_friends() {
		return tpoic_text_idea_friends;
	}

	public void setTpoic_text_idea_friends(String tpoic_text_idea_friends) {
		this.tpoic_text_idea_friends = tpoic_text_idea_friends;
	}

	public String getTpoic_text_idea_couple() {
		return tpoic_text_idea_couple;
	}

	public void setTpoic_text_idea_couple(String tpoic_text_idea_couple) {
		this.tpoic_text_idea_couple = tpoic_text_idea_couple;
	}

	public String getTpoic_text_idea_single() {
		return tpoic_text_idea_single;
	}

	public void setTpoic_text_idea_single(String tpoic_text_idea_single) {
		this.tpoic_text_idea_single = tpoic_text_idea_single;
	}

	public String getTpoic_text_family() {
		return tpoic_text_family;
	}

	public void setTpoic_text_family(String tpoic_text_family) {
		this.tpoic_text_family = tpoic_text_family;
	}

	public String getTpoic_text_friends() {
		return tpoic_text_friends;
	}

	public void setTpoic_text_friends(String tpoic_text_friends) {
		this.tpoic_text_friends = tpoic_text_friends;
	}

	public String getTpoic_text_couple() {
		return tpoic_text_couple;
	}

	public void setTpoic_text_couple(String tpoic_text_couple) {
		this.tpoic_text_couple = tpoic_text_couple;
	}

	public String getTpoic_text_single() {
		return tpoic_text_single;
	}

	public void setTpoic_text_single(String tpoic_text_single) {
		this.tpoic_text_single = tpoic_text_single;
	}

	public String getTpoic_see_elements_family() {
		return tpoic_see_elements_family;
	}

	public void setTpoic_see_elements_family(String tpoic_see_elements_family) {
		this.tpoic_see_elements_family = tpoic_see_elements_family;
	}

	public String getTpoic_see_elements_friends() {
		return tpoic_see_elements_friends;
	}

	public void setTpoic_see_elements_friends(String tpoic_see_elements_friends) {
		this.tpoic_see_elements_friends = tpoic_see_elements_friends;
	}

	public String getTpoic_see_elements_couple() {
		return tpoic_see_elements_couple;
	}

	public void setTpoic_see_elements_couple(String tpoic_see_elements_couple) {
		this.tpoic_see_elements_couple = tpoic_see_elements_couple;
	}

	public String getTpoic_see_elements_single() {
		return tpoic_see_elements_single;
	}

	public void setTpoic_see_elements_single(String tpoic_see_elements_single) {
		this.tpoic_see_elements_single = tpoic_see_elements_single;
	}

	public String getTpoic_name() {
		return tpoic_name;
	}

	public void setTpoic_name(String tpoic_name) {
		this.tpoic_name = tpoic_name;
	}

	public String getAcab_id() {
		return acab_id;
	}

	public void setAcab_id(String acab_id) {
		this.acab_id = acab_id;
	}

	public String getAcab_abc_id() {
		return acab_abc_id;
	}

	public void setAcab_abc_id(String acab_abc_id) {
		this.acab_abc_id = acab_abc_id;
	}

	public String getAcab_tpoi_id() {
		return acab_tpoi_id;
	}

	public void setAcab_tpoi_id(String acab_tpoi_id) {
		this.acab_tpoi_id = acab_tpoi_id;
	}

	public String getAcab_lang_id() {
		return acab_lang_id;
	}

	public void setAcab_lang_id(String acab_lang_id) {
		this.acab_lang_id = acab_lang_id;
	}

	/**
	 * Returns the live list rather than a copy, so adding to it changes this object.
	 */
	public List<CategoryPhotoDto> getFoto() {
		return foto;
	}

	/**
	 * Stores the given reference itself, so later changes the caller makes to that list show
	 * through here.
	 */
	public void setFoto(List<CategoryPhotoDto> foto) {
		this.foto = foto;
	}

	public List<SubcategoryDto> getTpoi_categories() {
		return tpoi_categories;
	}

	public void setTpoi_categories(List<SubcategoryDto> tpoi_categories) {
		this.tpoi_categories = tpoi_categories;
	}

	public String getTpoi_name() {
		return tpoi_name;
	}

	public void setTpoi_name(String tpoi_name) {
		this.tpoi_name = tpoi_name;
	}

	/**
	 * tpoi_text, tpoi_description_text and tpoic_text are three distinct properties, and filling
	 * one does not fill the others.
	 */
	public String getTpoi_text() {
		return tpoi_text;
	}

	public void setTpoi_text(String tpoi_text) {
		this.tpoi_text = tpoi_text;
	}

	

}
