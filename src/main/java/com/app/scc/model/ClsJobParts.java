/*
 * Carries one job part row as seven text fields, each passed unchanged from its setter to its
 * getter.
 */
package com.app.scc.model;

/* A part used on a job from the van stock (JobPart with its part and location). */
public class ClsJobParts {

    /**
     * qty and price are held as text, so any total or stock arithmetic needs parsing in the
     * calling code; the two ids, jobPartId and partLocId, are separate fields and setting one
     * leaves the other unchanged.
     */
    private String jobPartId, jobPartNo, partNo, qty, price, location, partLocId;

    public String getJobPartId() {
        return jobPartId;
    }

    public void setJobPartId(String jobPartId) {
        this.jobPartId = jobPartId;
    }

    public String getJobPartNo() {
        return jobPartNo;
    }

    public void setJobPartNo(String jobPartNo) {
        this.jobPartNo = jobPartNo;
    }

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPartLocId() {
        return partLocId;
    }

    public void setPartLocId(String partLocId) {
        this.partLocId = partLocId;
    }
}
