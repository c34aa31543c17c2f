/*
 * Carries the data of one trip as a plain serializable bean, with one private field per value and
 * a public getter and setter for each. No accessor validates, converts or derives anything: each
 * setter stores its argument as given and each getter returns the stored reference, so null passes
 * straight through. Every field is a Long, Integer or String, so a value that was never set reads
 * back as null rather than zero. Instances are gathered in the list held by TripsDto.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;

/**
 * Default Java serialization works for this class because every instance field is a Long, Integer
 * or String, and all three are themselves serializable.
 */
public class TripDto implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after compatible changes to the class;
     * changing this number makes older serialized data fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1613910199673271757L;
    
    /**
     * Identifiers are boxed Long, so an unset id is null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long city_id;
    private Long group;
    private Long t_group_id;
    /**
     * Photo, lead, text and handicap description fields come in sets with different suffixes:
     * photo uses couple, family, friend, single and an unsuffixed field; lead and text use couple,
     * family, friends and single; handicap uses lovers, an unsuffixed field, friend and single.
     * Code picking a variant by audience must use each set's own suffix.
     */
    private String foto_couple;
    private String foto_family;
    private String foto_friend;
    private String foto_single;
    private String foto;
    private String title;
    private String short_desc;
    private String city_desc;
    private String tc_lead_couple;
    private String tc_lead_family;
    private String tc_lead_friends;
    private String tc_lead_single;
    
    private String tc_text_couple;
    private String tc_text_family;
    private String tc_text_friends;
    
    private String tc_text_single;
    private String ts_handicap_desc_lovers;
    private String ts_handicap_desc;
    private String ts_handicap_desc_friend;
    private String ts_handicap_desc_single;
    /**
     * Stored as any Integer with no range check, including null.
     */
    private Integer type;
    
    private Long t_id;
    private String desc;
    private String ts_short_desc;
    
    private String tc_name;
    /**
     * The creation date is held as a String and never parsed, so its format is whatever the caller
     * supplied, and compareTo on two values orders them as text, not as dates.
     */
    private String t_date_create;
    
    /**
     * Eight independent Integer values, split by the name parts pdf, ios, and, wm and by eu and
     * usd; nothing keeps the eu and usd values of one kind in step.
     */
    private Integer ts_pdf_time_eu;
    private Integer ts_ios_time_eu;
    private Integer ts_and_time_eu;
    private Integer ts_wm_time_eu;
    private Integer ts_pdf_time_usd;
    private Integer ts_ios_time_usd;
    private Integer ts_and_time_usd;
    private Integer ts_wm_time_usd;
    
    /**
     * These flags are Integer rather than boolean, so a caller testing them must handle null and
     * decide which numbers count as active, since nothing here restricts the values.
     */
    private Integer ts_ios_family_active;
    private Integer ts_ios_couple_active;
    private Integer ts_ios_single_active;
    private Integer ts_ios_friend_active;
    
    private String city_name;

    /**
     * Accessor names keep the field's underscores, so bean tools that derive property names from
     * accessors see city_id rather than cityId; renaming a method changes that property name.
     */
    public Long getCity_id() {
        return city_id;
    }

    public void setCity_id(Long city_id) {
        this.city_id = city_id;
    }

    /**
     * group and t_group_id are separate Long fields, and setting one leaves the other unchanged.
     */
    public Long getGroup() {
        return group;
    }

    public void setGroup(Long group) {
        this.group = group;
    }

    public Long getT_group_id() {
        return t_group_id;
    }

    public void setT_group_id(Long t_group_id) {
        this.t_group_id = t_group_id;
    }

    /**
     * Getters hand back the stored String itself, and because String is immutable a caller cannot
     * alter the bean through it.
     */
    public String getFoto_couple() {
        return foto_couple;
    }

    public void setFoto_couple(String foto_couple) {
        this.foto_couple = foto_couple;
    }

    public String getFoto_family() {
        return foto_family;
    }

    public void setFoto_family(String foto_family) {
        this.foto_family = foto_family;
    }

    public String getFoto_friend() {
        return foto_friend;
    }

    public void setFoto_friends(String foto_friend) {
        this.foto_friend = foto_friend;
    }

    public String getFoto_single() {
        return foto_single;
    }

    public void setFoto_single(String foto_single) {
        this.foto_single = foto_single;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * short_desc and ts_short_desc are separate fields, and setting one leaves the other
     * unchanged.
     */
    public String getShort_desc() {
        return short_desc;
    }

    public void setCity_desc(String city_desc) {
        this.city_desc = city_desc;
    }
    
    public String getCity_desc() {
        return city_desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public String getTc_lead_couple() {
        return tc_lead_couple;
    }

    public void setTc_lead_couple(String tc_lead_couple) {
        this.tc_lead_couple = tc_lead_couple;
    }

    public String getTc_lead_family() {
        return tc_lead_family;
    }

    public void setTc_lead_family(String tc_lead_family) {
        this.tc_lead_family = tc_lead_family;
    }

    public String getTc_lead_friends() {
        return tc_lead_friends;
    }

    public void setTc_lead_friends(String tc_lead_friends) {
        this.tc_lead_friends = tc_lead_friends;
    }

    public String getTc_lead_single() {
        return tc_lead_single;
    }

    public void setTc_lead_single(String tc_lead_single) {
        this.tc_lead_single = tc_lead_single;
    }

    public String getTc_text_couple() {
        return tc_text_couple;
    }

    public void setTc_text_couple(String tc_text_couple) {
        this.tc_text_couple = tc_text_couple;
    }

    public String getTc_text_family() {
        return tc_text_family;
    }

    public void setTc_text_family(String tc_text_family) {
        this.tc_text_family = tc_text_family;
    }

    public String getTc_text_friends() {
        return tc_text_friends;
    }

    public void setTc_text_friends(String tc_text_friends) {
        this.tc_text_friends = tc_text_friends;
    }

    public String getTc_text_single() {
        return tc_text_single;
    }

    public void setTc_text_single(String tc_text_single) {
        this.tc_text_single = tc_text_single;
    }

    public String getTs_handicap_desc_lovers() {
        return ts_handicap_desc_lovers;
    }

    public void setTs_handicap_desc_lovers(String ts_handicap_desc_lovers) {
        this.ts_handicap_desc_lovers = ts_handicap_desc_lovers;
    }

    public String getTs_handicap_desc() {
        return ts_handicap_desc;
    }

    public void setTs_handicap_desc(String ts_handicap_desc) {
        this.ts_handicap_desc = ts_handicap_desc;
    }

    public String getTs_handicap_desc_friend() {
        return ts_handicap_desc_friend;
    }

    public void setTs_handicap_desc_friend(String ts_handicap_desc_friend) {
        this.ts_handicap_desc_friend = ts_handicap_desc_friend;
    }

    public String getTs_handicap_desc_single() {
        return ts_handicap_desc_single;
    }

    public void setTs_handicap_desc_single(String ts_handicap_desc_single) {
        this.ts_handicap_desc_single = ts_handicap_desc_single;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getT_id() {
        return t_id;
    }

    public void setT_id(Long t_id) {
        this.t_id = t_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTs_short_desc() {
        return ts_short_desc;
    }

    public void setTs_short_desc(String ts_short_desc) {
        this.ts_short_desc = ts_short_desc;
    }

    public String getTc_name() {
        return tc_name;
    }

    public void setTc_name(String tc_name) {
        this.tc_name = tc_name;
    }

    public String getT_date_create() {
        return t_date_create;
    }

    public void setT_date_create(String t_date_create) {
        this.t_date_create = t_date_create;
    }

    public Integer getTs_pdf_time_eu() {
        return ts_pdf_time_eu;
    }

    public void setTs_pdf_time_eu(Integer ts_pdf_time_eu) {
        this.ts_pdf_time_eu = ts_pdf_time_eu;
    }

    public Integer getTs_ios_time_eu() {
        return ts_ios_time_eu;
    }

    public void setTs_ios_time_eu(Integer ts_ios_time_eu) {
        this.ts_ios_time_eu = ts_ios_time_eu;
    }

    public Integer getTs_and_time_eu() {
        return ts_and_time_eu;
    }

    public void setTs_and_time_eu(Integer ts_and_time_eu) {
        this.ts_and_time_eu = ts_and_time_eu;
    }

    public Integer getTs_wm_time_eu() {
        return ts_wm_time_eu;
    }

    public void setTs_wm_time_eu(Integer ts_wm_time_eu) {
        this.ts_wm_time_eu = ts_wm_time_eu;
    }

    public Integer getTs_pdf_time_usd() {
        return ts_pdf_time_usd;
    }

    public void setTs_pdf_time_usd(Integer ts_pdf_time_usd) {
        this.ts_pdf_time_usd = ts_pdf_time_usd;
    }

    public Integer getTs_ios_time_usd() {
        return ts_ios_time_usd;
    }

    public void setTs_ios_time_usd(Integer ts_ios_time_usd) {
        this.ts_ios_time_usd = ts_ios_time_usd;
    }

    public Integer getTs_and_time_usd() {
        return ts_and_time_usd;
    }

    public void setTs_and_time_usd(Integer ts_and_time_usd) {
        this.ts_and_time_usd = ts_and_time_usd;
    }

    public Integer getTs_wm_time_usd() {
        return ts_wm_time_usd;
    }

    public void setTs_wm_time_usd(Integer ts_wm_time_usd) {
        this.ts_wm_time_usd = ts_wm_time_usd;
    }

    public Integer getTs_ios_family_active() {
        return ts_ios_family_active;
    }

    public void setTs_ios_family_active(Integer ts_ios_family_active) {
        this.ts_ios_family_active = ts_ios_family_active;
    }

    public Integer getTs_ios_couple_active() {
        return ts_ios_couple_active;
    }

    public void setTs_ios_couple_active(Integer ts_ios_couple_active) {
        this.ts_ios_couple_active = ts_ios_couple_active;
    }

    public Integer getTs_ios_single_active() {
        return ts_ios_single_active;
    }

    public void setTs_ios_single_active(Integer ts_ios_single_active) {
        this.ts_ios_single_active = ts_ios_single_active;
    }

    public Integer getTs_ios_friend_active() {
        return ts_ios_friend_active;
    }

    public void setTs_ios_friend_active(Integer ts_ios_friend_active) {
        this.ts_ios_friend_active = ts_ios_friend_active;
    }

    public String getCity_name() {
        return city_name;
    }

    /**
     * city_name is independent of city_id: setting an id does not fill in the name, so the two can
     * disagree.
     */
    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
    
}
