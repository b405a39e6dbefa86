/*
 * Holds one service line with its description, start and end times and id, plus two flags.
 */
package com.app.scc.model;

/* A service performed on an invoice (JobServicePerformed), or a default one from the job's appointment report. */
public class ClsServicePerformed {

    /**
     * Start and end times are Strings, so any duration needs both parsed first; servicePerformedId
     * stays null until set.
     */
    private String desc, startTime, endTime, servicePerformedId;
    /**
     * isNew and isDefault are independent primitives, both false until set, so an entry can carry
     * either flag, both or neither.
     */
    private boolean isNew, isDefault;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getServicePerformedId() {
        return servicePerformedId;
    }

    public void setServicePerformedId(String servicePerformedId) {
        this.servicePerformedId = servicePerformedId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
