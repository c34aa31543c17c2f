/*
 * Serializable bean for one question with three answer strings, an Integer right_answer, ids and
 * flags in tq_ and tqc_ groups, and one optional PhotoDto. PoiDto collects these in its
 * questionPOI list. Nothing links or checks the fields against each other; every setter stores its
 * argument as given and every getter returns it.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;

/**
 * No equals or hashCode is defined, so two instances with the same tq_id are still different
 * objects to collections such as HashSet.
 */
public class QuestionDto implements Serializable{

	private static final long serialVersionUID = 1967980739784063444L;
	private Long tq_id;
	private Long tq_t_id;
	private Long tq_tpoi_id;
	private String tq_date_create;
	/**
	 * tq_deleted, tq_is_valid and tq_i_count are Integers that stay null when unset, so test for
	 * null before unboxing them into int.
	 */
	private Integer tq_deleted;
	private Integer tq_is_valid;
	private Integer tq_i_count;
	private Long tqc_id;
	private Long tqc_tq_id;
	private Long tqc_land_id;
	private String tqc_question;
	private String tqc_answer;
	private String tqc_answer2;
	private String tqc_answer3;
	/**
	 * Nullable Integer with no range check here, so null or any int can be stored; unboxing a null
	 * into int throws NullPointerException.
	 */
	private Integer right_answer;
	/**
	 * A single photo rather than a list, and null by default, unlike the foto list in PoiDto that
	 * starts empty; check for null before reading its fields.
	 */
	private PhotoDto foto;
	
	public Long getTq_id() {
		return tq_id;
	}
	public void setTq_id(Long tq_id) {
		this.tq_id = tq_id;
	}
	public Long getTq_t_id() {
		return tq_t_id;
	}
	public void setTq_t_id(Long tq_t_id) {
		this.tq_t_id = tq_t_id;
	}
	public Long getTq_tpoi_id() {
		return tq_tpoi_id;
	}
	public void setTq_tpoi_id(Long tq_tpoi_id) {
		this.tq_tpoi_id = tq_tpoi_id;
	}
	public String getTq_date_create() {
		return tq_date_create;
	}
	public void setTq_date_create(String tq_date_create) {
		this.tq_date_create = tq_date_create;
	}
	public Integer getTq_deleted() {
		return tq_deleted;
	}
	public void setTq_deleted(Integer tq_deleted) {
		this.tq_deleted = tq_deleted;
	}
	public Integer getTq_is_valid() {
		return tq_is_valid;
	}
	public void setTq_is_valid(Integer tq_is_valid) {
		this.tq_is_valid = tq_is_valid;
	}
	public Integer getTq_i_count() {
		return tq_i_count;
	}
	public void setTq_i_count(Integer tq_i_count) {
		this.tq_i_count = tq_i_count;
	}
	public Long getTqc_id() {
		return tqc_id;
	}
	public void setTqc_id(Long tqc_id) {
		this.tqc_id = tqc_id;
	}
	public Long getTqc_tq_id() {
		return tqc_tq_id;
	}
	public void setTqc_tq_id(Long tqc_tq_id) {
		this.tqc_tq_id = tqc_tq_id;
	}
	public Long getTqc_land_id() {
		return tqc_land_id;
	}
	public void setTqc_land_id(Long tqc_land_id) {
		this.tqc_land_id = tqc_land_id;
	}
	public String getTqc_question() {
		return tqc_question;
	}
	public void setTqc_question(String tqc_question) {
		this.tqc_question = tqc_question;
	}
	public String getTqc_answer() {
		return tqc_answer;
	}
	public void setTqc_answer(String tqc_answer) {
		this.tqc_answer = tqc_answer;
	}
	public String getTqc_answer2() {
		return tqc_answer2;
	}
	public void setTqc_answer2(String tqc_answer2) {
		this.tqc_answer2 = tqc_answer2;
	}
	public String getTqc_answer3() {
		return tqc_answer3;
	}
	public void setTqc_answer3(String tqc_answer3) {
		this.tqc_answer3 = tqc_answer3;
	}
	public PhotoDto getFoto() {
		return foto;
	}
	public void setFoto(PhotoDto foto) {
		this.foto = foto;
	}
	public Integer getRight_answer() {
		return right_answer;
	}
	public void setRight_answer(Integer right_answer) {
		this.right_answer = right_answer;
	}
	
	
	
	
}
