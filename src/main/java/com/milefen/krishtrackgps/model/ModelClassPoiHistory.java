/*
 * Holds one POI history row: start and end time, duration and location, all as Strings with no
 * parsing or checks.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassPoiHistory {
    private String startTime;
    private String endTime;
    /**
     * Kept as its own text field; nothing here computes it from the two times.
     */
    private String duration;
    private String location;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
