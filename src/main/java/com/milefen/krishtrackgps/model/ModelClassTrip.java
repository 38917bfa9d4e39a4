/*
 * Holds from and to coordinates as latitute and langitude strings, poistartlocation and
 * poiendlocation, frmdate and todate, distance, hold and dname, each with a plain getter and
 * setter. No value is computed: distance is not worked out from the coordinates and the two dates
 * are not compared, so a todate earlier than frmdate is stored as given.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassTrip {

    /**
     * Each end's latitute and langitude are separate strings, so a point needs both set; setting
     * only frmloclatitute leaves frmloclangitude null.
     */
    private String frmloclatitute;
    private String frmloclangitude;
    private String toloclatitute;
    private String toloclangitude;
    private String poistartlocation;
    private String poiendlocation;
    private String hold,dname;
    /**
     * distance is a String here, unlike the int in ModelClassSpeedDist, so callers must parse it
     * before arithmetic.
     */
    private String todate,distance;

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * frmdate is declared apart from todate; both are plain text with no date format enforced
     * here.
     */
    private String frmdate;

    public String getFrmloclangitude() {
        return frmloclangitude;
    }

    public void setFrmloclangitude(String frmloclangitude) {
        this.frmloclangitude = frmloclangitude;
    }

    public String getToloclangitude() {
        return toloclangitude;
    }

    public void setToloclangitude(String toloclangitude) {
        this.toloclangitude = toloclangitude;
    }

    public String getPoistartlocation() {
        return poistartlocation;
    }

    public void setPoistartlocation(String poistartlocation) {
        this.poistartlocation = poistartlocation;
    }

    public String getToloclatitute() {
        return toloclatitute;
    }

    public void setToloclatitute(String toloclatitute) {
        this.toloclatitute = toloclatitute;
    }

    public String getFrmloclatitute() {
        return frmloclatitute;
    }

    public void setFrmloclatitute(String frmloclatitute) {
        this.frmloclatitute = frmloclatitute;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getFrmdate() {
        return frmdate;
    }

    public void setFrmdate(String frmdate) {
        this.frmdate = frmdate;
    }

    public String getPoiendlocation() {
        return poiendlocation;
    }

    public void setPoiendlocation(String poiendlocation) {
        this.poiendlocation = poiendlocation;
    }

    public String getHold() {
        return hold;
    }

    public void setHold(String hold) {
        this.hold = hold;
    }
}
