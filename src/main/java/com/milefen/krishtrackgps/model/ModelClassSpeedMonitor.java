/*
 * Holds start and end location text, separate latitude and langitude strings for each end,
 * starttime, endtime, duration, AvgSpeed and MaxSpeed, all as strings with paired accessors.
 * Nothing ties the values together: duration is not computed from starttime and endtime, and
 * speeds are not derived from positions, so each must be set by the caller or it stays null.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassSpeedMonitor {
    /**
     * Accessor names repeat the field spellings, such as getStartlocaiton and
     * getEndlocationlangitude, so renaming a field here also changes the method names that callers
     * use.
     */
    private String startlocaiton;
    private String duration;
    private String AvgSpeed;
    private String MaxSpeed;
    /**
     * Coordinates are kept as text, so a value like "12.97" is stored and returned as that exact
     * string and must be parsed before any arithmetic.
     */
    private String startlocaitonlatitude;

    public String getEndlocation() {
        return endlocation;
    }

    public void setEndlocation(String endlocation) {
        this.endlocation = endlocation;
    }

    private String endlocation;

    public String getStartlocaiton() {
        return startlocaiton;
    }

    public void setStartlocaiton(String startlocaiton) {
        this.startlocaiton = startlocaiton;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public String getStartlocaitonlatitude() {
        return startlocaitonlatitude;
    }

    public void setStartlocaitonlatitude(String startlocaitonlatitude) {
        this.startlocaitonlatitude = startlocaitonlatitude;
    }

    public String getEndlocationlangitude() {
        return endlocationlangitude;
    }

    public void setEndlocationlangitude(String endlocationlangitude) {
        this.endlocationlangitude = endlocationlangitude;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndlocationlatitude() {
        return endlocationlatitude;
    }

    public void setEndlocationlatitude(String endlocationlatitude) {
        this.endlocationlatitude = endlocationlatitude;
    }

    public String getStartlocaitonlangitude() {
        return startlocaitonlangitude;
    }

    public void setStartlocaitonlangitude(String startlocaitonlangitude) {
        this.startlocaitonlangitude = startlocaitonlangitude;
    }

    private String endlocationlangitude;
    private String endtime;
    private String starttime;
    private String endlocationlatitude;
    private String startlocaitonlangitude;
}
