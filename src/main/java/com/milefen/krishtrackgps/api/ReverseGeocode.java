/*
 * Turns a latitude and longitude into a street address by querying the Google Geocoding JSON
 * endpoint and reading the first result's formatted_address, returning an empty string when the
 * fetch or parse fails.
 */
package com.milefen.krishtrackgps.api;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocode {
    public static String getFromLocation(double latitude, double longitude) {
        String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false";
        JSONArray jSONArray;
        int index;
        String address = "";
        String stringData = "";
        try {
            stringData = CustomHttpClient.executeHttpGet(url);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // A failed fetch leaves stringData empty, which fails to parse here, so the method
            // returns an empty string instead of throwing.
            jSONArray = new JSONObject(stringData).getJSONArray("results");
            index = 0;
        }catch (JSONException e){
            String result = "";

            System.out.println("result catch="+result);
            return  result;
        }
        // The loop runs at most once and reads only results[0]; an empty results array throws at
        // index 0, and the break leaves address empty.
        while (index < 1) {
            try {
                address = jSONArray.getJSONObject(index).getString("formatted_address");
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
            ++index;
        }
        return address;

    }
}
