/*
 * Plain serializable bean for one category, with its id held as a nullable Long and the other five
 * values as Strings. Each field is reached only through its getter and setter, and any field never
 * set stays null.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;

public class CategoryDto  implements Serializable{

	private static final long serialVersionUID = -9158217371576510959L;
	/**
	 * The id is a Long rather than a long, so an absent id is null instead of 0.
	 */
	private Long ac_id;
	private String acn_name;
	private String abcc_text;
	private String foto;
	private String free;
	private String tctastes;
	

	public Long getAc_id() {
		return ac_id;
	}
	public void setAc_id(Long ac_id) {
		this.ac_id = ac_id;
	}
	public String getAcn_name() {
		return acn_name;
	}
	public void setAcn_name(String acn_name) {
		this.acn_name = acn_name;
	}
	public String getAbcc_text() {
		return abcc_text;
	}
	public void setAbcc_text(String abcc_text) {
		this.abcc_text = abcc_text;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public String getFree() {
		return free;
	}
	public void setFree(String free) {
		this.free = free;
	}
	public String getTctastes() {
		return tctastes;
	}
	public void setTctastes(String tctastes) {
		this.tctastes = tctastes;
	}
	}
