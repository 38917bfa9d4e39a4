/*
 * Holds one stoppage report row: hold and moving times, device name, average speed, distance,
 * start and end dates, coordinates and location. Every field is a String stored exactly as set.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassReportStoppage {
    private String hold;
    private String movingtime;
    private String dname;
    /**
     * Average speed and distance are text, so sums or comparisons over rows need parsing first.
     */
    private String averagespeed;
    private String distance;
    /**
     * sdate and edate are separate text fields; nothing here checks that one comes before the
     * other.
     */
    private String sdate;
    private String edate;
    /**
     * lat and lang are two separate strings, so each needs parsing before use as a position.
     */
    private String lat;
    private String lang;
    private String location;

    public String getHold() {
        return hold;
    }

    public void setHold(String hold) {
        this.hold = hold;
    }

    public String getMovingtime() {
        return movingtime;
    }

    public void setMovingtime(String movingtime) {
        this.movingtime = movingtime;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getAveragespeed() {
        return averagespeed;
    }

    public void setAveragespeed(String averagespeed) {
        this.averagespeed = averagespeed;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
