/*
 * Holds one bill-to or owner contact as strings with pass-through accessors. The first ten fields
 * match ClsCustomer's, but billingNotes takes the place of its number and coordinates, and the two
 * classes share no supertype, so copying between them goes field by field.
 */
package com.app.scc.model;

/* The job's bill-to / owner address (CustomerBillingAddresses, Jobs.BillingNotes). */
public class ClsBillingToOwner {

    /**
     * All values are strings and null until set, so zip and phone numbers keep leading zeros and
     * formatting. City and state share a single field and are not split.
     */
    private String firstName, lastName, address, aptNo, cityState, zip, mobile, primaryPhone, otherPhone, email, billingNotes;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAptNo() {
        return aptNo;
    }

    public void setAptNo(String aptNo) {
        this.aptNo = aptNo;
    }

    public String getCityState() {
        return cityState;
    }

    public void setCityState(String cityState) {
        this.cityState = cityState;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public String getOtherPhone() {
        return otherPhone;
    }

    public void setOtherPhone(String otherPhone) {
        this.otherPhone = otherPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBillingNotes() {
        return billingNotes;
    }

    /**
     * Stores the notes as given, with no trimming or length limit.
     */
    public void setBillingNotes(String billingNotes) {
        this.billingNotes = billingNotes;
    }
}
