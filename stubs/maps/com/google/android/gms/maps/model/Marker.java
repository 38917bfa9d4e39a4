/*
 * Stand-in for the Google Maps SDK class of the same name (see SupportMapFragment): it keeps
 * what the app sets, so that the app's map code runs as it is.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        // Leaves infoWindowMarker set, unlike the SDK.
        map.markers.remove(this);
    }

    /**
     * Ignores isVisible(), unlike the SDK.
     */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
