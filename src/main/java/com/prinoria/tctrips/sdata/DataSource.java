/*
 * Subclasses implement getMarkers to supply the Marker list.
 */
package com.prinoria.tctrips.sdata;

import com.prinoria.tctrips.ui.Marker;

import java.util.List;

public abstract class DataSource {
    public abstract List<Marker> getMarkers();
}
