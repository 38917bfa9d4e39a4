/*
 * Holds one alert setting as six string fields, each with its own getter and setter, plus a
 * toString that prints every field in a single line for logging.
 */
package com.milefen.krishtrackgps.fragment;

public class ModelAlertAdSetting {
    /**
     * All six fields start as null and nothing here checks them; toString prints an unset field as
     * the text null.
     */
    private String Alerttype,displaytype,unit,defalutvalues,settingalertid,values;

    @Override
    public String toString() {
        return "ModelAlertAdSetting{" +
                "Alerttype='" + Alerttype + '\'' +
                ", displaytype='" + displaytype + '\'' +
                ", unit='" + unit + '\'' +
                ", defalutvalues='" + defalutvalues + '\'' +
                ", settingalertid='" + settingalertid + '\'' +
                ", values='" + values + '\'' +
                '}';
    }

    public String getSettingalertid() {
        return settingalertid;
    }

    public void setSettingalertid(String settingalertid) {
        this.settingalertid = settingalertid;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getAlerttype() {
        return Alerttype;
    }

    /**
     * The field name differs from the parameter only by its capital letter, so it is assigned
     * without this.
     */
    public void setAlerttype(String alerttype) {
        Alerttype = alerttype;
    }

    public String getDisplaytype() {
        return displaytype;
    }

    public void setDisplaytype(String displaytype) {
        this.displaytype = displaytype;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDefalutvalues() {
        return defalutvalues;
    }

    public void setDefalutvalues(String defalutvalues) {
        this.defalutvalues = defalutvalues;
    }


}
