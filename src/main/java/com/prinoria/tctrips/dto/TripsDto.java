/*
 * Wraps a list of TripDto records as one serializable object.
 */
package com.prinoria.tctrips.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TripsDto implements Serializable {

    private static final long serialVersionUID = -4633353832569504704L;
    private List<TripDto> trips = new ArrayList<TripDto>();

    /**
     * Returns the live list, not a copy, so adding through it changes this object.
     */
    public Collection<TripDto> getTrips() {
        return trips;
    }

    public void setTrips(List<TripDto> trips) {
        this.trips = trips;
    }
}
