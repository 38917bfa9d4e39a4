/*
 * Holds devicenm, an int distance and eight string fields named twenty through hundredsixty, each
 * with its own getter and setter. The eight strings are independent of distance and of each other:
 * nothing here sums, checks or derives them.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassSpeedDist {

    private String devicenm;
    /**
     * distance is the only int, so it starts at 0 rather than null and holds whole numbers only; a
     * caller with 12.7 must convert it, for example (int) 12.7 gives 12, before calling
     * setDistance.
     */
    private int distance;
    /**
     * These string fields are stored as given, so any number in them must be parsed by whoever
     * reads it.
     */
    private String twenty;
    private String forty;
    private String sixty;
    private String eighty;
    private String hundred;
    private String hundredtwenty;
    private String hundredforty;
    private String hundredsixty;



    public String getDevicenm() {
        return devicenm;
    }

    public void setDevicenm(String devicenm) {
        this.devicenm = devicenm;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getTwenty() {
        return twenty;
    }

    public void setTwenty(String twenty) {
        this.twenty = twenty;
    }

    public String getForty() {
        return forty;
    }

    public void setForty(String forty) {
        this.forty = forty;
    }

    public String getSixty() {
        return sixty;
    }

    public void setSixty(String sixty) {
        this.sixty = sixty;
    }

    public String getEighty() {
        return eighty;
    }

    public void setEighty(String eighty) {
        this.eighty = eighty;
    }

    public String getHundred() {
        return hundred;
    }

    public void setHundred(String hundred) {
        this.hundred = hundred;
    }

    public String getHundredtwenty() {
        return hundredtwenty;
    }

    public void setHundredtwenty(String hundredtwenty) {
        this.hundredtwenty = hundredtwenty;
    }

    public String getHundredforty() {
        return hundredforty;
    }

    public void setHundredforty(String hundredforty) {
        this.hundredforty = hundredforty;
    }

    public String getHundredsixty() {
        return hundredsixty;
    }

    public void setHundredsixty(String hundredsixty) {
        this.hundredsixty = hundredsixty;
    }
}
