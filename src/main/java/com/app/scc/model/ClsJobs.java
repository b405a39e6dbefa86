/*
 * Holds a job's complaint text, completion date, service rate and tax-exempt flag.
 */
package com.app.scc.model;

public class ClsJobs {

    /**
     * The completion date and service rate are unparsed Strings; any date handling or rate
     * arithmetic happens in the caller.
     */
    private String complain, jobCompletedDate, serviceRate;
    /**
     * A primitive, so it is false until setTaxExempt(true) is called.
     */
    private boolean isTaxExempt;

    public String getComplain() {
        return complain;
    }

    public void setComplain(String complain) {
        this.complain = complain;
    }

    public String getJobCompletedDate() {
        return jobCompletedDate;
    }

    public void setJobCompletedDate(String jobCompletedDate) {
        this.jobCompletedDate = jobCompletedDate;
    }

    public String getServiceRate() {
        return serviceRate;
    }

    public void setServiceRate(String serviceRate) {
        this.serviceRate = serviceRate;
    }

    public boolean isTaxExempt() {
        return isTaxExempt;
    }

    public void setTaxExempt(boolean isTaxExempt) {
        this.isTaxExempt = isTaxExempt;
    }
}
