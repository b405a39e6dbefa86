/*
 * Holds one search hit: three ids for the job, customer and appointment, plus the reference
 * number, customer name, address, appointment date and time frame shown for it.
 */
package com.app.scc.model;

/* A found call: the job's appointment with its customer. */
public class ClsSearchCall {

    /**
     * The ids are Strings like every other field here, so comparing them is a text comparison, for
     * example "7" and "07" differ. Setters store values as given, without trimming or checks, and
     * a field never set stays null.
     */
    private String jobId, custId, appointmentId, jobRefNo, customerName, address, appointmentDate, apptTimeFrame;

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

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getApptTimeFrame() {
        return apptTimeFrame;
    }

    public void setApptTimeFrame(String apptTimeFrame) {
        this.apptTimeFrame = apptTimeFrame;
    }
}
