/*
 * Holds five strings (commandname, devicename, did, smscommand, simno) with one getter and setter
 * each and no checks on their content.
 */
package com.milefen.krishtrackgps.model;

public class ModelClassSMSMsgList {

    private String commandname;
    private String devicename,did;

    public String getCommandname() {
        return commandname;
    }

    public void setCommandname(String commandname) {
        this.commandname = commandname;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getSmscommand() {
        return smscommand;
    }

    public void setSmscommand(String smscommand) {
        this.smscommand = smscommand;
    }

    public String getSimno() {
        return simno;
    }

    public void setSimno(String simno) {
        this.simno = simno;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    /**
     * smscommand and simno are declared after the accessors that use them; field order has no
     * effect, and both stay null until their setters run.
     */
    private String smscommand;
    private String simno;


}
