/*
 * Serializable bean that carries one trip entry for a list: identifiers, a market link, two price
 * strings, two flags, a name, four photo strings and an int type. Every setter stores its argument
 * as given and every getter returns it, with no validation or derived values; toString renders a
 * subset for logging.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;

public class MoreTripsListItemDto implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 629427079418583646L;
	private String tripId;
	private String marketUrl;
	/**
	 * Price is kept as text, so nothing here parses, rounds or checks it;
	 * forGuideTripNormalTripPrice below is a second price string stored the same way.
	 */
	private String price;
	private boolean isVoice;
	private boolean isGuide;
	private String name;
	private String photoSingle;
	private String photoCouple;
	private String photoFamily;
	private String photoFriends;
	/**
	 * Primitive int, so an unset type reads as 0 rather than null.
	 */
	private int tripType;
	private String forGuideTripNormalTripPrice;
	
	public String getTripId() {
		return tripId;
	}
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}
	public String getMarketUrl() {
		return marketUrl;
	}
	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * Because the getter uses the is prefix and the setter drops it, bean introspection names this
	 * property voice rather than isVoice; guide below follows the same pattern.
	 */
	public boolean isVoice() {
		return isVoice;
	}
	public void setVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}
	public boolean isGuide() {
		return isGuide;
	}
	public void setGuide(boolean isGuide) {
		this.isGuide = isGuide;
	}
	public String getPhotoSingle() {
		return photoSingle;
	}
	public void setPhotoSingle(String photoSingle) {
		this.photoSingle = photoSingle;
	}
	public String getPhotoCouple() {
		return photoCouple;
	}
	public void setPhotoCouple(String photoCouple) {
		this.photoCouple = photoCouple;
	}
	public String getPhotoFamily() {
		return photoFamily;
	}
	public void setPhotoFamily(String photoFamily) {
		this.photoFamily = photoFamily;
	}
	public String getPhotoFriends() {
		return photoFriends;
	}
	public void setPhotoFriends(String photoFriends) {
		this.photoFriends = photoFriends;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getTripType() {
		return tripType;
	}
	public void setTripType(int tripType) {
		this.tripType = tripType;
	}
	
	public String getForGuideTripNormalTripPrice() {
		return forGuideTripNormalTripPrice;
	}
	public void setForGuideTripNormalTripPrice(String forGuideTripNormalTripPrice) {
		this.forGuideTripNormalTripPrice = forGuideTripNormalTripPrice;
	}
	@Override
	public String toString() {
		// Only six fields appear; marketUrl, price and the photo strings are left out, so an item
		// with only name Lake and tripId 7 set prints MoreTripsListItemDto [name=Lake,
		// forGuideTripNormalTripPrice=null, isVoice=false, isGuide=false, tripId=7, tripType=0].
		return "MoreTripsListItemDto [name=" + name
				+ ", forGuideTripNormalTripPrice="
				+ forGuideTripNormalTripPrice + ", isVoice=" + isVoice
				+ ", isGuide=" + isGuide + ", tripId=" + tripId + ", tripType="
				+ tripType + "]";
	}
	
	
	
	
}
