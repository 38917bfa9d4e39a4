/*
 * Pairs a device's did and dname with a list of its ModelAlertAdSetting entries.
 */
package com.milefen.krishtrackgps.model;

import com.milefen.krishtrackgps.fragment.ModelAlertAdSetting;

import java.util.ArrayList;

public class ModelAdDeviceSettings {
    private String did;
    private String dname;
    /**
     * Null until the setter is called. The getter returns the same list object, so changes made by
     * callers show up here.
     */
    private ArrayList<ModelAlertAdSetting> modelAlertAdSettingArrayList;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public ArrayList<ModelAlertAdSetting> getModelAlertAdSettingArrayList() {
        return modelAlertAdSettingArrayList;
    }

    public void setModelAlertAdSettingArrayList(ArrayList<ModelAlertAdSetting> modelAlertAdSettingArrayList) {
        this.modelAlertAdSettingArrayList = modelAlertAdSettingArrayList;
    }
}
