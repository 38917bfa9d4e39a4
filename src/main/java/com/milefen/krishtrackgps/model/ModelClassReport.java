/*
 * Holds nine strings covering speed, distance and time figures plus devicename, deviceid and
 * devicetype, each with a plain getter and setter. No value is computed here: TotalDistance is not
 * summed and DriveTime is not derived from StoppageTime or idealtime, so callers must set each
 * one, and a getter called before its setter returns null.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassReport {

    private String AvgSpeed;
    private String MaxSpeed;
    private String TotalDistance;
    private String StoppageTime;
    private String DriveTime;
    private String idealtime;
    private String devicename;
    /**
     * deviceid is a String, so an identifier arrives and leaves as text and is never parsed to a
     * number in this class.
     */
    private String deviceid;
    private String devicetype;

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getAvgSpeed() {
        return AvgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        AvgSpeed = avgSpeed;
    }

    public String getMaxSpeed() {
        return MaxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        MaxSpeed = maxSpeed;
    }

    public String getTotalDistance() {
        return TotalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        TotalDistance = totalDistance;
    }

    public String getStoppageTime() {
        return StoppageTime;
    }

    public void setStoppageTime(String stoppageTime) {
        StoppageTime = stoppageTime;
    }

    public String getDriveTime() {
        return DriveTime;
    }

    public void setDriveTime(String driveTime) {
        DriveTime = driveTime;
    }

    public String getIdealtime() {
        return idealtime;
    }

    public void setIdealtime(String idealtime) {
        this.idealtime = idealtime;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }
}
