/*
 * Holds the five text fields of a billing block: name, address, combined city and state, zip and
 * phone.
 */
package com.app.scc.model;

public class ClsQuickBillingInfo {

    /**
     * Nothing is checked or formatted on the way in or out, and unset fields stay null.
     */
    private String name, address, cityState, zip, phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
