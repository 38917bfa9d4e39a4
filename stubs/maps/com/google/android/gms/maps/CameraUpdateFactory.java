/*
 * Stand-in for the Google Maps SDK class of the same name. The real map draws through Google Play
 * services on a phone, which no machine here has; this plain stand-in keeps what the app puts on
 * the map, its camera and its listeners, so that the app's map code runs as it is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Padding is ignored here; the SDK insets by it.
        return CameraUpdate.toBounds(bounds);
    }
}
