/*
 * Holds a device's int did, its dname and its devicealert text, plus a tick flag; tick is false
 * and did is 0 until set.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassDeviceNameAll {
    private int did;
    private String dname;
    private String devicealert;
    /**
     * The only boolean; setters store each value as given with no checks.
     */
    private boolean tick;

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getDevicealert() {
        return devicealert;
    }

    public void setDevicealert(String devicealert) {
        this.devicealert = devicealert;
    }

    public boolean isTick() {
        return tick;
    }

    public void setTick(boolean tick) {
        this.tick = tick;
    }
}
