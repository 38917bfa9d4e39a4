/*
 * Carries one alert setting as three strings set and read through plain accessors; nothing is
 * checked or converted.
 */
package com.milefen.krishtrackgps.model;

public class ModelAlertSetting {
    private String Alerttype;
    /**
     * alertstatus is kept as text, so whatever value a caller stores comes back unchanged.
     */
    private String alertId,alertstatus;

    public String getAlertstatus() {
        return alertstatus;
    }

    public void setAlertstatus(String alertstatus) {
        this.alertstatus = alertstatus;
    }

    public String getAlerttype() {
        return Alerttype;
    }

    public void setAlerttype(String alerttype) {
        Alerttype = alerttype;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }
}
