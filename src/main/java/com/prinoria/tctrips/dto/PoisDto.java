package com.prinoria.tctrips.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Serializable wrapper around the list of a trip's POIs, as the POI service sends it.
 */
public class PoisDto implements Serializable {

    private static final long serialVersionUID = 3154626447356412873L;
    /**
     * The list starts empty, so getPois returns null only after setPois(null).
     */
    private List<PoiDto> pois = new ArrayList<PoiDto>();

    /**
     * This returns the field itself, not a copy, so a caller's changes go into this DTO.
     */
    public Collection<PoiDto> getPois() {
        return pois;
    }

    public void setPois(List<PoiDto> pois) {
        this.pois = pois;
    }
}
