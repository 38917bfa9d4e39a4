/*
 * Holds one fence record as five strings that callers fill through setters and read back through
 * getters, with no parsing, validation or defaults beyond null.
 */
package com.milefen.krishtrackgps.model;

public class FenceListModel {
    private String fencevalue;
    /**
     * The field name differs from the setter parameter only in case, so setFenceId can assign
     * without a this qualifier; renaming one to match the other would need that qualifier added.
     */
    private String FenceId;
    private String fencetype,fencename,managerid;

    public String getFencevalue() {
        return fencevalue;
    }

    public void setFencevalue(String fencevalue) {
        this.fencevalue = fencevalue;
    }

    public String getFenceId() {
        return FenceId;
    }

    public void setFenceId(String fenceId) {
        FenceId = fenceId;
    }

    public String getFencetype() {
        return fencetype;
    }

    public void setFencetype(String fencetype) {
        this.fencetype = fencetype;
    }

    public String getFencename() {
        return fencename;
    }

    public void setFencename(String fencename) {
        this.fencename = fencename;
    }

    public String getManagerid() {
        return managerid;
    }

    public void setManagerid(String managerid) {
        this.managerid = managerid;
    }
}
