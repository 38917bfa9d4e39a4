/*
 * Holds one message as five plain fields, each with a getter and a setter; values are stored as
 * given, Strings start null and id starts at 0.
 */
package com.milefen.krishtrackgps.model;

public class FcmMessage {
    private int id;
    private String message;
    /**
     * Kept as text and never parsed here, so any ordering by time has to parse it first.
     */
    private String dateTime;
    private String sender;
    private String title;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
