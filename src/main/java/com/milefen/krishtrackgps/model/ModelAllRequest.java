/*
 * Stores four strings, Massage, RequestResponse, VehicleName and Date, each with its own getter
 * and setter and no checks on content.
 */
package com.milefen.krishtrackgps.model;

public class ModelAllRequest {
    private String Massage;
    private String RequestResponse,VehicleName;
    /**
     * Date is a String field, so no date parsing or formatting happens here; callers get back
     * exactly the text they stored.
     */
    private String Date;

    public String getVehicleName() {
        return VehicleName;
    }

    public void setVehicleName(String vehicleName) {
        VehicleName = vehicleName;
    }

    public String getRequestResponse() {
        return RequestResponse;
    }

    public void setRequestResponse(String requestResponse) {
        RequestResponse = requestResponse;
    }

    public String getMassage() {
        return Massage;
    }

    public void setMassage(String massage) {
        Massage = massage;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
