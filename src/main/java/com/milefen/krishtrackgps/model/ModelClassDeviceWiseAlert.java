/*
 * Holds dname, an int did, three alert strings and a list of ModelAlerttype items, all reached
 * through accessors with no logic between them.
 */
package com.milefen.krishtrackgps.model;

import java.util.List;

public class ModelClassDeviceWiseAlert {

    private String dname;
    /**
     * As an int, did starts at 0 rather than null, so an object whose setDid was never called
     * reads 0.
     */
    private int did;
    private String devicealert,alerttype,ison;

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDevicealert() {
        return devicealert;
    }

    public void setDevicealert(String devicealert) {
        this.devicealert = devicealert;
    }

    public String getAlerttype() {
        return alerttype;
    }

    public void setAlerttype(String alerttype) {
        this.alerttype = alerttype;
    }

    public String getIson() {
        return ison;
    }

    public void setIson(String ison) {
        this.ison = ison;
    }

    /**
     * Exposed as getArrayList and setArrayList; the setter keeps the caller's reference, not a
     * copy, so later edits to that list show here, and the getter returns null until set.
     */
    private List<ModelAlerttype> alertarrayList;

    public List<ModelAlerttype> getArrayList() {
        return alertarrayList;
    }

    public void setArrayList(List<ModelAlerttype> alertarrayList) {
        this.alertarrayList = alertarrayList;
    }
}
