/*
 * Holds one travel-distance row: start and end dates, a name, dis and milage, all Strings stored
 * as given.
 */
package com.milefen.krishtrackgps.model;

public class ModelTravelDistanceLatLng {
    private String sdate;
    private String name;
    private String edate;
    /**
     * dis and milage are text, so any arithmetic on them needs parsing first.
     */
    private String dis;
    private String milage;

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public String getMilage() {
        return milage;
    }

    public void setMilage(String milage) {
        this.milage = milage;
    }
}
