/*
 * Stand-in for the Google Maps SDK class of the same name. The real map draws through Google Play
 * services on a phone, which no machine here has; this plain stand-in keeps what the app puts on
 * the map, its camera and its listeners, so that the app's map code runs as it is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: a new target, a new zoom, or both; null or NaN keeps the current one. */
public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    static CameraUpdate toBounds(LatLngBounds bounds) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        // Zoom from span alone; the SDK fits the view's size.
        float zoom = span <= 0 ? 15 : (float) Math.max(2, Math.min(21, Math.log(360 / span) / Math.log(2)));
        return new CameraUpdate(bounds.getCenter(), zoom);
    }
}
