/*
 * Stand-in for the Google Maps SDK class of the same name (see SupportMapFragment): it keeps
 * what the app sets, so that the app's map code runs as it is.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final int color;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = options.points;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        // On-map check; the SDK returns a flag.
        return map.polylines.contains(this);
    }

    public void remove() {
        map.polylines.remove(this);
    }
}
