/*
 * Gathers a job's display values into one object: zone, source, office and department names,
 * dispatch and authorization values, notes, service rate, complaint, a status id and an in-shop
 * flag. Each value passes unchanged from its setter to its getter, with no validation or
 * formatting.
 */
package com.app.scc.model;

/* The job's other details (Jobs with zone, source, office and department names). */
public class ClsOtherDetails {

    /**
     * All thirteen text values are Strings, so nextJobCount, dispatchLimit and authAmount are kept
     * as text and need parsing before any comparison or arithmetic; any value never set stays
     * null, which display code has to allow for.
     */
    private String zoneName, sourceName, officeName, deptName, dispatchNo, dispatchLimit, authNo, authAmount, customerNote, nextJobCount, serviceRate, customerComplaint, statusId;
    /**
     * A primitive, so it reads false unless setInShop(true) is called.
     */
    private boolean isInShop;

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getDispatchLimit() {
        return dispatchLimit;
    }

    public void setDispatchLimit(String dispatchLimit) {
        this.dispatchLimit = dispatchLimit;
    }

    public String getAuthNo() {
        return authNo;
    }

    public void setAuthNo(String authNo) {
        this.authNo = authNo;
    }

    public String getAuthAmount() {
        return authAmount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public String getCustomerNote() {
        return customerNote;
    }

    public void setCustomerNote(String customerNote) {
        this.customerNote = customerNote;
    }

    public String getNextJobCount() {
        return nextJobCount;
    }

    public void setNextJobCount(String nextJobCount) {
        this.nextJobCount = nextJobCount;
    }

    public String getServiceRate() {
        return serviceRate;
    }

    public void setServiceRate(String serviceRate) {
        this.serviceRate = serviceRate;
    }

    public String getCustomerComplaint() {
        return customerComplaint;
    }

    public void setCustomerComplaint(String customerComplaint) {
        this.customerComplaint = customerComplaint;
    }

    /**
     * Stored as an id string, unlike the zone, source, office and department fields, which hold
     * names.
     */
    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public boolean isInShop() {
        return isInShop;
    }

    public void setInShop(boolean isInShop) {
        this.isInShop = isInShop;
    }
}
