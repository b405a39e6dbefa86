/*
 * Pairs a company id with its name, both held as strings with plain accessors and no validation.
 */
package com.app.scc.model;

public class ClsCompany {

    private String companyId, companyName;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
