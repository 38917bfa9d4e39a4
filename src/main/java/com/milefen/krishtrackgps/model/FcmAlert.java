/*
 * Holds one alert as plain fields, each with a getter and a setter. Nothing is checked or
 * converted: values stay exactly as set, String fields start null and id starts at 0.
 */
package com.milefen.krishtrackgps.model;

public class FcmAlert {
    /**
     * The only numeric field; every other value is kept as text.
     */
    private int id;
    private String message;
    private String title;
    private String dateTime;
    private String sender;
    /**
     * Both coordinates are held in one string; splitting it is left to the code that reads it.
     */
    private String latlong;
    private String icon;
    /**
     * Speed is stored as text, so comparing or sorting it needs parsing first.
     */
    private String speed;
    private String dname;
    private String hilight;
    private String address;
    private String did;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getLatlong() {
        return latlong;
    }

    public void setLatlong(String latlong) {
        this.latlong = latlong;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getHilight() {
        return hilight;
    }

    public void setHilight(String hilight) {
        this.hilight = hilight;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
