/*
 * Holds the five display fields of one appointment, each a String passed through unchanged.
 */
package com.app.scc.model;

/* One appointment of a job (JobAppointments) for the schedule list. */
public class ClsScheduleAppointment {

    /**
     * The date and the time frame are separate text fields, so ordering a schedule by time needs
     * both parsed by the caller. jobStatus is kept as text, not an id, and any field never set
     * stays null.
     */
    private String appointmentRefNo, appointmentDate, apptTimeFrame, technicianName, jobStatus;

    public String getAppointmentRefNo() {
        return appointmentRefNo;
    }

    public void setAppointmentRefNo(String appointmentRefNo) {
        this.appointmentRefNo = appointmentRefNo;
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

    public String getTechnicianName() {
        return technicianName;
    }

    public void setTechnicianName(String technicianName) {
        this.technicianName = technicianName;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }
}
