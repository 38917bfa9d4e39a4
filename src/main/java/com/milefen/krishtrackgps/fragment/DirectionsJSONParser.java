/*
 * Parses a Google Directions JSON reply into one list of string maps per route. For each leg it
 * adds a map with the distance text and a map with the duration text. It then adds one lat/lng map
 * for every point decoded from each step's encoded polyline. decodePoly gets those points by
 * reading variable-length 5-bit chunks and summing signed deltas. A parse error stops parsing
 * early, and the routes finished so far are returned.
 */
package com.milefen.krishtrackgps.fragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser {
    // Decodes an encoded polyline string into a list of coordinates.
    private List<LatLng> decodePoly(final String str) {
        final List<LatLng> list = new ArrayList<LatLng>();
        final int length = str.length();
        int lat = 0;
        int i = lat;
        int lng = i;
        while (i < length) {
            int bit = 1;
            int result = 0;
            int shift = 0;
            int next;
            int chunk;
            do {
                // Subtracting '?' from each character gives a chunk whose low 5 bits are payload;
                // a value of 32 or more means another chunk follows.
                chunk = str.charAt(i++) - '?';
                result |= (chunk & 0x1F) << shift;
                shift += 5;
                next = i;
            } while (chunk >= 32);
            // Odd results are negative, decoded as ~(result>>1). For example, 3 gives -2 and 4
            // gives +2. The value is a delta added to the running latitude.
            lat += ((result & bit) != 0x0 ? (~(result >> bit)) : (result >> bit));
            int lngResult = 0;
            int lngShift = 0;
            while (true) {
                // The longitude is read from where the latitude stopped, using the same chunk
                // scheme and sign rule.
                final int endIndex = next + 1;
                final int lngChunk = str.charAt(next) - '?';
                lngResult |= (lngChunk & 0x1F) << lngShift;
                lngShift += 5;
                if (lngChunk < 32) {
                    next = endIndex;
                    break;
                }
                next = endIndex;
            }
            lng += (((lngResult & 0x1) != 0x0) ? (~(lngResult >> 1)) : (lngResult >> 1));
            // The totals are integers scaled by 100000, so 3850000 becomes 38.5 degrees.
            list.add(new LatLng(lat/ 1E5, lng/ 1E5));
            i = next;
        }
        return list;
    }

    public List<List<HashMap<String, String>>> parse(final JSONObject jsonObject) {
        final List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        try {
            final JSONArray jRoutes = jsonObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); ++i) {
                final JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                // With several legs, a distance map and a duration map come before each leg's
                // points, so these labels recur between point maps within one route.
                final List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                for (int j = 0; j < jLegs.length(); ++j) {
                    final JSONObject distance = ((JSONObject) jLegs.get(j)).getJSONObject("distance");
                    final HashMap<String, String> distanceMap = new HashMap<String, String>();
                    distanceMap.put("distance", distance.getString("text"));
                    final JSONObject duration = ((JSONObject) jLegs.get(j)).getJSONObject("duration");
                    final HashMap<String, String> durationMap = new HashMap<String, String>();
                    durationMap.put("duration", duration.getString("text"));
                    path.add(distanceMap);
                    path.add(durationMap);
                    final JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); ++k) {
                        final List<LatLng> points = this.decodePoly((String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points"));
                        for (int l = 0; l < points.size(); ++l) {
                            final HashMap<String, String> point = new HashMap<String, String>();
                            point.put("lat", Double.toString(points.get(l).latitude));
                            point.put("lng", Double.toString(points.get(l).longitude));
                            path.add(point);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex2) {
        }
        // A JSONException is printed and any other exception is dropped silently. The route being
        // built when it happened is not added, but the earlier routes are returned.
        return routes;
    }
}
