/*
 * Holds one history point, with date, coordinates, speed, location and address all stored as
 * Strings exactly as set.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassHistory {
    private String date;
    /**
     * Latitude and longitude are kept in separate String fields, latitute and langitude, so both
     * must be parsed before they can be used as numbers.
     */
    private String latitute;
    private String langitude;
    private String speed;
    private String location;
    private String address;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLatitute() {
        return latitute;
    }

    public void setLatitute(String latitute) {
        this.latitute = latitute;
    }

    public String getLangitude() {
        return langitude;
    }

    public void setLangitude(String langitude) {
        this.langitude = langitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
