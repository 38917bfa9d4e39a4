/*
 * Holds one input-history row: starttime, endtime, a time value and a status, all Strings that are
 * set and read without conversion.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassInputHistory {
    private String starttime;
    private String endtime;
    /**
     * A separate text field from the two times; nothing here derives it from them.
     */
    private String time;
    private String status;

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
