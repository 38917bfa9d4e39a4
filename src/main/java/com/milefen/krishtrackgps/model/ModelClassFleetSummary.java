/*
 * Holds one fleet summary row of speeds, times, distance, driver details, devicename and
 * idealtime, entirely as strings; setters store and getters return each value unchanged. Nothing
 * derives one field from another, so AvgSpeed, MaxSpeed and DriveTime are only as consistent as
 * whatever the caller sets.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassFleetSummary {

    /**
     * Numeric-looking values are kept as text, so any units or formatting come from the code that
     * sets them and arithmetic needs parsing first.
     */
    private String AvgSpeed;
    private String MaxSpeed;
    private String StoppageTime;
    private String DriveTime;
    private String drivername;
    private String drivermobile;
    private String distance;
    private String devicename;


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

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getDrivermobile() {
        return drivermobile;
    }

    public void setDrivermobile(String drivermobile) {
        this.drivermobile = drivermobile;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIdealtime() {
        return idealtime;
    }

    public void setIdealtime(String idealtime) {
        this.idealtime = idealtime;
    }

    /**
     * idealtime is declared after its accessors, which Java allows; it still starts null like
     * every other field here.
     */
    private String idealtime;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }
}
