/*
 * Serializable bean for one point on a trip, made of a tpoi_ group of fields, a tpoic_ group that
 * is mostly text, and nested collections. It nests recursively: comercialPOI is a list of further
 * PoiDto objects and subPOI a two-dimensional array of them, while questionPOI and foto carry
 * QuestionDto and PhotoDto items. The three lists start empty and subPOI starts null. Getters hand
 * back the stored list or array itself, so items added through a getter become part of this object
 * and anyone else holding that reference sees them.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No equals or hashCode is defined, so two PoiDto objects with the same tpoi_id are still
 * different keys in a HashSet or HashMap, and List.contains matches only the same instance.
 */
public class PoiDto implements Serializable {

	/**
	 * Every nested type here (QuestionDto, PhotoDto, PoiDto, ArrayList) is Serializable, so the
	 * whole tree serializes; adding a field of a type that is not Serializable would make
	 * writeObject throw NotSerializableException.
	 */
	private static final long serialVersionUID = -8563887504021341138L;
	/**
	 * Long here, while tpoic_tpoi_id below is an Integer;
	 * Integer.valueOf(5).equals(Long.valueOf(5)) is false, so comparing the two needs a conversion
	 * such as longValue().
	 */
	private Long tpoi_id;
	private Long tpoi_parent_tpoi_id;
	/**
	 * Coordinates are strings, so no numeric range check happens here; a caller that parses them,
	 * for example with Double.parseDouble, has to handle null or malformed text itself.
	 */
	private String tpoi_orient_map_lat;
	private String tpoi_orient_map_lng;
	/**
	 * This and the other Integer fields stay null when absent; unboxing such a value into an int
	 * throws NullPointerException, so test for null first.
	 */
	private Integer tpoi_orient_map_zoom;
	/**
	 * Times, walking time and the creation date are kept as unparsed strings in whatever format
	 * the producer supplied.
	 */
	private String tpoi_time;
	private Integer tpoi_time_events_on;
	private String tpoi_time_events;
	private String tpoi_date_create;
	/**
	 * tpoi_active, tpoi_boolean and tpoi_invalid are Integers, not booleans, so null or any int
	 * can be stored; this class gives no meaning to particular values.
	 */
	private Integer tpoi_active;
	private Integer tpoi_boolean;
	private Integer tpoi_pos;
	private String tpoi_time_from_poi_prev;
	private String tpoi_child;
	private Integer tpoi_invalid;
	private String tpoi_time_walk;
	private String tpoi_is_poi_valid;
	/**
	 * The three counts are stored independently of the lists below; setting questionPOI or foto
	 * does not update them, and nothing here checks that they agree.
	 */
	private Integer tpoi_q_count;
	private Integer tpoi_c_count;
	private Integer tpoi_i_count;
	private String tpoi_val_state;
	private Long tpoic_id;
	private Integer tpoic_tpoi_id;
	private Integer tpoic_lang_id;
	private String tpoic_orient_name;
	private String tpoic_text;
	private String tpoic_text_idea;
	private String tpoic_time_events_text;
	private String tpoic_time_events_location;
	private String tpoic_route_from_poi_prev;
	private String tpoic_see_elements;
	private String tpoic_child_text;
	/**
	 * These twelve fields form three parallel sets (text_idea, text and see_elements), each with
	 * family, friends, couple and single variants, matching the four photo fields in
	 * MoreTripsListItemDto; each is set on its own, so one variant can be filled while another
	 * stays null.
	 */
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
	 * Starts as an empty list, not null, so callers can iterate or add without a null check unless
	 * setQuestionPOI(null) has been called.
	 */
	private List<QuestionDto> questionPOI = new ArrayList<QuestionDto>();
	/**
	 * Keep this graph acyclic: if a PoiDto can reach itself through these lists, a tree-walking
	 * serializer such as a JSON mapper recurses until the stack overflows, although Java
	 * serialization handles such cycles.
	 */
	private List<PoiDto> comercialPOI = new ArrayList<PoiDto>();
	/**
	 * Null until setSubPOI is called, unlike the lists; rows may differ in length or be null, so
	 * reading subPOI[1][0] needs subPOI non-null with length at least 2 and row 1 non-null with
	 * length at least 1.
	 */
	private PoiDto[][] subPOI;
	private List<PhotoDto> foto = new ArrayList<PhotoDto>();
	private Long tpoi_t_id;
	/**
	 * Another Integer flag like tpoi_active, so null and any int are accepted and unboxing an
	 * unset value throws.
	 */
	private Integer tpoi_deleted;
	private Integer tpoi_image_default;
	
	/**
	 * The accessors below only read and write their own field; none converts, trims or validates.
	 */
	public Long getTpoi_id() {
		return tpoi_id;
	}
	public void setTpoi_id(Long tpoi_id) {
		this.tpoi_id = tpoi_id;
	}
	public Long getTpoi_parent_tpoi_id() {
		return tpoi_parent_tpoi_id;
	}
	public void setTpoi_parent_tpoi_id(Long tpoi_parent_tpoi_id) {
		this.tpoi_parent_tpoi_id = tpoi_parent_tpoi_id;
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
	public Integer getTpoi_orient_map_zoom() {
		return tpoi_orient_map_zoom;
	}
	public void setTpoi_orient_map_zoom(Integer tpoi_orient_map_zoom) {
		this.tpoi_orient_map_zoom = tpoi_orient_map_zoom;
	}
	public String getTpoi_time() {
		return tpoi_time;
	}
	public void setTpoi_time(String tpoi_time) {
		this.tpoi_time = tpoi_time;
	}
	public Integer getTpoi_time_events_on() {
		return tpoi_time_events_on;
	}
	public void setTpoi_time_events_on(Integer tpoi_time_events_on) {
		this.tpoi_time_events_on = tpoi_time_events_on;
	}
	public String getTpoi_time_events() {
		return tpoi_time_events;
	}
	public void setTpoi_time_events(String tpoi_time_events) {
		this.tpoi_time_events = tpoi_time_events;
	}
	public String getTpoi_date_create() {
		return tpoi_date_create;
	}
	public void setTpoi_date_create(String tpoi_date_create) {
		this.tpoi_date_create = tpoi_date_create;
	}
	public Integer getTpoi_active() {
		return tpoi_active;
	}
	public void setTpoi_active(Integer tpoi_active) {
		this.tpoi_active = tpoi_active;
	}
	public Integer getTpoi_boolean() {
		return tpoi_boolean;
	}
	public void setTpoi_boolean(Integer tpoi_boolean) {
		this.tpoi_boolean = tpoi_boolean;
	}
	public Integer getTpoi_pos() {
		return tpoi_pos;
	}
	public void setTpoi_pos(Integer tpoi_pos) {
		this.tpoi_pos = tpoi_pos;
	}
	public String getTpoi_time_from_poi_prev() {
		return tpoi_time_from_poi_prev;
	}
	public void setTpoi_time_from_poi_prev(String tpoi_time_from_poi_prev) {
		this.tpoi_time_from_poi_prev = tpoi_time_from_poi_prev;
	}
	public String getTpoi_child() {
		return tpoi_child;
	}
	public void setTpoi_child(String tpoi_child) {
		this.tpoi_child = tpoi_child;
	}
	public Integer getTpoi_invalid() {
		return tpoi_invalid;
	}
	public void setTpoi_invalid(Integer tpoi_invalid) {
		this.tpoi_invalid = tpoi_invalid;
	}
	public String getTpoi_time_walk() {
		return tpoi_time_walk;
	}
	public void setTpoi_time_walk(String tpoi_time_walk) {
		this.tpoi_time_walk = tpoi_time_walk;
	}
	public String getTpoi_is_poi_valid() {
		return tpoi_is_poi_valid;
	}
	public void setTpoi_is_poi_valid(String tpoi_is_poi_valid) {
		this.tpoi_is_poi_valid = tpoi_is_poi_valid;
	}
	public Integer getTpoi_q_count() {
		return tpoi_q_count;
	}
	public void setTpoi_q_count(Integer tpoi_q_count) {
		this.tpoi_q_count = tpoi_q_count;
	}
	public Integer getTpoi_c_count() {
		return tpoi_c_count;
	}
	public void setTpoi_c_count(Integer tpoi_c_count) {
		this.tpoi_c_count = tpoi_c_count;
	}
	public Integer getTpoi_i_count() {
		return tpoi_i_count;
	}
	public void setTpoi_i_count(Integer tpoi_i_count) {
		this.tpoi_i_count = tpoi_i_count;
	}
	public String getTpoi_val_state() {
		return tpoi_val_state;
	}
	public void setTpoi_val_state(String tpoi_val_state) {
		this.tpoi_val_state = tpoi_val_state;
	}
	public Long getTpoic_id() {
		return tpoic_id;
	}
	public void setTpoic_id(Long tpoic_id) {
		this.tpoic_id = tpoic_id;
	}
	public Integer getTpoic_tpoi_id() {
		return tpoic_tpoi_id;
	}
	public void setTpoic_tpoi_id(Integer tpoic_tpoi_id) {
		this.tpoic_tpoi_id = tpoic_tpoi_id;
	}
	public Integer getTpoic_lang_id() {
		return tpoic_lang_id;
	}
	public void setTpoic_lang_id(Integer tpoic_lang_id) {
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
	public String getTpoic_time_events_text() {
		return tpoic_time_events_text;
	}
	public void setTpoic_time_events_text(String tpoic_time_events_text) {
		this.tpoic_time_events_text = tpoic_time_events_text;
	}
	public String getTpoic_time_events_location() {
		return tpoic_time_events_location;
	}
	public void setTpoic_time_events_location(String tpoic_time_events_location) {
		this.tpoic_time_events_location = tpoic_time_events_location;
	}
	public String getTpoic_route_from_poi_prev() {
		return tpoic_route_from_poi_prev;
	}
	public void setTpoic_route_from_poi_prev(String tpoic_route_from_poi_prev) {
		this.tpoic_route_from_poi_prev = tpoic_route_from_poi_prev;
	}
	public String getTpoic_see_elements() {
		return tpoic_see_elements;
	}
	public void setTpoic_see_elements(String tpoic_see_elements) {
		this.tpoic_see_elements = tpoic_see_elements;
	}
	public String getTpoic_child_text() {
		return tpoic_child_text;
	}
	public void setTpoic_child_text(String tpoic_child_text) {
		this.tpoic_child_text = tpoic_child_text;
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
	/**
	 * Returns the live list, not a copy, so getQuestionPOI().add(q) changes this object directly.
	 */
	public List<QuestionDto> getQuestionPOI() {
		return questionPOI;
	}
	/**
	 * Stores the caller's list reference, so later changes to that list show up here, and passing
	 * null makes the getter return null.
	 */
	public void setQuestionPOI(List<QuestionDto> questionPOI) {
		this.questionPOI = questionPOI;
	}
	public List<PoiDto> getComercialPOI() {
		return comercialPOI;
	}
	public void setComercialPOI(List<PoiDto> comercialPOI) {
		this.comercialPOI = comercialPOI;
	}
	/**
	 * Returns the stored array itself; writing an element through it changes this object.
	 */
	public PoiDto[][] getSubPOI() {
		return subPOI;
	}
	public void setSubPOI(PoiDto[][] subPOI) {
		this.subPOI = subPOI;
	}
	public List<PhotoDto> getFoto() {
		return foto;
	}
	public void setFoto(List<PhotoDto> foto) {
		this.foto = foto;
	}
	public Long getTpoi_t_id() {
		return tpoi_t_id;
	}
	public void setTpoi_t_id(Long tpoi_t_id) {
		this.tpoi_t_id = tpoi_t_id;
	}
	public Integer getTpoi_deleted() {
		return tpoi_deleted;
	}
	public void setTpoi_deleted(Integer tpoi_deleted) {
		this.tpoi_deleted = tpoi_deleted;
	}
	public Integer getTpoi_image_default() {
		return tpoi_image_default;
	}
	public void setTpoi_image_default(Integer tpoi_image_default) {
		this.tpoi_image_default = tpoi_image_default;
	}
	
	
	
	
	
	
	
}
