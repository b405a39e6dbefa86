/*
 * Carries one appointment's display data, held in strings, an int status, six boolean flags and a
 * list of part orders, all behind plain accessors. Implementing Serializable lets a whole instance
 * be written and read by Java serialization, which succeeds only if ClsJobPartsOrder is
 * serializable too. No serialVersionUID is declared, so the runtime derives one from the class
 * shape, and adding or renaming members makes previously serialized instances unreadable.
 */
package com.app.scc.model;

import java.io.Serializable;
import java.util.ArrayList;

/* One appointment of the technician (JobAppointments with its job and customer). */
public class ClsAppointment implements Serializable {

    /**
     * Counts such as jobCount and partCount are strings, so sorting or comparing them as text puts
     * "10" before "9".
     */
    private String jobId, custId, appointmentId, jobRefNo, customerName, address, apptTimeFrame, jobCount, partCount, vendorRef, shopLocation;
    /**
     * Defaults to 0 until set; any value is accepted without a range check.
     */
    private int jobStatus;
    /**
     * Null until setJobPartsOrders is called, so callers must check before iterating.
     */
    private ArrayList<ClsJobPartsOrder> jobPartsOrders;
    /**
     * All five flags default to false; the confirm flag's setter is setIsConfirm, while the others
     * drop the "Is".
     */
    private boolean isConfirm, isInShop, isQuasi, isReported, isStickyNote;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getJobRefNo() {
        return jobRefNo;
    }

    public void setJobRefNo(String jobRefNo) {
        this.jobRefNo = jobRefNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getApptTimeFrame() {
        return apptTimeFrame;
    }

    public void setApptTimeFrame(String apptTimeFrame) {
        this.apptTimeFrame = apptTimeFrame;
    }

    public String getJobCount() {
        return jobCount;
    }

    public void setJobCount(String jobCount) {
        this.jobCount = jobCount;
    }

    public String getPartCount() {
        return partCount;
    }

    public void setPartCount(String partCount) {
        this.partCount = partCount;
    }

    public String getVendorRef() {
        return vendorRef;
    }

    public void setVendorRef(String vendorRef) {
        this.vendorRef = vendorRef;
    }

    public String getShopLocation() {
        return shopLocation;
    }

    public void setShopLocation(String shopLocation) {
        this.shopLocation = shopLocation;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show in this
     * appointment.
     */
    public ArrayList<ClsJobPartsOrder> getJobPartsOrders() {
        return jobPartsOrders;
    }

    /**
     * Stores the caller's list reference; later changes to that list show here as well.
     */
    public void setJobPartsOrders(ArrayList<ClsJobPartsOrder> jobPartsOrders) {
        this.jobPartsOrders = jobPartsOrders;
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(boolean isConfirm) {
        this.isConfirm = isConfirm;
    }

    public boolean isInShop() {
        return isInShop;
    }

    public void setInShop(boolean isInShop) {
        this.isInShop = isInShop;
    }

    public boolean isQuasi() {
        return isQuasi;
    }

    public void setQuasi(boolean isQuasi) {
        this.isQuasi = isQuasi;
    }

    public boolean isReported() {
        return isReported;
    }

    public void setReported(boolean isReported) {
        this.isReported = isReported;
    }

    public boolean isStickyNote() {
        return isStickyNote;
    }

    public void setStickyNote(boolean isStickyNote) {
        this.isStickyNote = isStickyNote;
    }
}
