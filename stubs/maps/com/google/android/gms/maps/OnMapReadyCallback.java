/*
 * Stand-in for the Google Maps SDK class of the same name. The real map draws through Google Play
 * services on a phone, which no machine here has; this plain stand-in keeps what the app puts on
 * the map, its camera and its listeners, so that the app's map code runs as it is.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
