/*
 * Holds one device row as plain fields, each with a getter and a setter. Every value is a String
 * except gps, and values are stored exactly as set with no parsing. Numbers such as speed and
 * battery, and the combined latlang, have to be converted by the code that reads them.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassDeviceList {
    private String location;
    private String speed;
    /**
     * Kept as text; nothing here checks its format.
     */
    private String ddate;
    private String dname;
    private String ac;
    private String ignition;
    private String power;
    private String did;
    /**
     * Holds both coordinates in one string, whereas ModelClassHistory keeps them in two fields.
     */
    private String latlang;
    private String type;
    private String lastmove;
    private String battery;
    /**
     * Stored as text like the other times, with no unit conversion here.
     */
    private String holdtime;
    /**
     * The only boolean; it defaults to false, so a row built without calling setGps reads false.
     */
    private boolean gps;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDdate() {
        return ddate;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getLatlang() {
        return latlang;
    }

    public void setLatlang(String latlang) {
        this.latlang = latlang;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastmove() {
        return lastmove;
    }

    public void setLastmove(String lastmove) {
        this.lastmove = lastmove;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getHoldtime() {
        return holdtime;
    }

    public void setHoldtime(String holdtime) {
        this.holdtime = holdtime;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }
}
