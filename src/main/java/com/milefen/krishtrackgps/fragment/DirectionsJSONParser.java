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
                // Each character carries 5 data bits offset by 63 ('?'); a chunk of 32 or more
                // means another chunk follows for this value.
                chunk = str.charAt(i++) - '?';
                result |= (chunk & 0x1F) << shift;
                shift += 5;
                next = i;
            } while (chunk >= 32);
            // Zigzag decode: the low bit marks a negative delta, so the rest is inverted; for
            // example, a result of 3 gives -2 and 4 gives 2.
            lat += ((result & bit) != 0x0 ? (~(result >> bit)) : (result >> bit));
            int lngResult = 0;
            int lngShift = 0;
            // Longitude uses the same chunk scheme, read from where the latitude value ended.
            while (true) {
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
            // Values are cumulative deltas scaled by 100000, so 3850000 becomes 38.5 degrees.
            list.add(new LatLng(lat/ 1E5, lng/ 1E5));
            i = next;
        }
        return list;
    }

    /**
     * Builds one list per route; each begins with a distance map and a duration map per leg,
     * followed by one lat/lng map for every decoded point.
     */
    public List<List<HashMap<String, String>>> parse(final JSONObject jsonObject) {
        final List<List<HashMap<String, String>>> list = new ArrayList<List<HashMap<String, String>>>();
        try {
            final JSONArray jsonArray = jsonObject.getJSONArray("routes");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONArray jsonArray2 = ((JSONObject) jsonArray.get(i)).getJSONArray("legs");
                final List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
                for (int j = 0; j < jsonArray2.length(); ++j) {
                    final JSONObject jsonObject2 = ((JSONObject) jsonArray2.get(j)).getJSONObject("distance");
                    final HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("distance", jsonObject2.getString("text"));
                    final JSONObject jsonObject3 = ((JSONObject) jsonArray2.get(j)).getJSONObject("duration");
                    final HashMap<String, String> hashMap2 = new HashMap<String, String>();
                    hashMap2.put("duration", jsonObject3.getString("text"));
                    list2.add(hashMap);
                    list2.add(hashMap2);
                    final JSONArray jsonArray3 = ((JSONObject) jsonArray2.get(j)).getJSONArray("steps");
                    for (int k = 0; k < jsonArray3.length(); ++k) {
                        // Each step's polyline is decoded separately and appended in order, so
                        // points from consecutive steps join into one path.
                        final List<LatLng> decodePoly = this.decodePoly((String) ((JSONObject) ((JSONObject) jsonArray3.get(k)).get("polyline")).get("points"));
                        for (int l = 0; l < decodePoly.size(); ++l) {
                            final HashMap<String, String> hashMap3 = new HashMap<String, String>();
                            hashMap3.put("lat", Double.toString(decodePoly.get(l).latitude));
                            hashMap3.put("lng", Double.toString(decodePoly.get(l).longitude));
                            list2.add(hashMap3);
                        }
                    }
                }
                list.add(list2);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex2) {
        }
        return list;
    }
}
