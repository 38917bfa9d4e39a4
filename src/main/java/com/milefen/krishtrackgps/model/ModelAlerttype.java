/*
 * Holds one alert type's id, name and ison value, all as Strings with no parsing, so ison is
 * compared as text.
 */
package com.milefen.krishtrackgps.model;

public class ModelAlerttype {
    private String alertid;
    private String alerttype;
    private String ison;

    public String getAlertid() {
        return alertid;
    }

    public void setAlertid(String alertid) {
        this.alertid = alertid;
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
}
