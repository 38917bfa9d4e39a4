/*
 * Holds one playback point: device id, coordinates, speed, device date and digital_2, all as
 * Strings stored exactly as set.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassPlayBack {
    private String deviceId;
    /**
     * latitude and langitude are separate text fields, so each needs parsing before it is placed
     * on a map.
     */
    private String latitude;
    private String langitude;
    private String speed;
    private String deviceDate;
    /**
     * Stored as text like the other fields, with no conversion to a number or a flag.
     */
    private String digital_2;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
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

    public String getDeviceDate() {
        return deviceDate;
    }

    public void setDeviceDate(String deviceDate) {
        this.deviceDate = deviceDate;
    }

    public String getDigital_2() {
        return digital_2;
    }

    public void setDigital_2(String digital_2) {
        this.digital_2 = digital_2;
    }
}
