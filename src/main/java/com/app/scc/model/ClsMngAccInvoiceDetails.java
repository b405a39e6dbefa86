/*
 * Holds one invoice's details as a plain data holder: identifiers, billing, company and
 * service-location address blocks, complaint text, dates, reference numbers and money amounts. All
 * of these are kept as strings, with no parsing or arithmetic. Most setters store the value
 * exactly as given, but the five reference setters from setClaimType to setDistributorNo pass it
 * through Utility.filter first. There is a boolean flag for each of the five charge amounts, plus
 * flags for tax exemption, approval, third-party transfer and fund display, and nothing here links
 * a flag to its amount. No call order is required, and every field starts null, zero or false.
 */
package com.app.scc.model;

import com.app.scc.utility.Utility;

public class ClsMngAccInvoiceDetails {

    /**
     * Integer id kept apart from the string invoiceNo and invoiceId fields; it stays 0 until
     * set_id is called.
     */
    private int _id;
    /**
     * Header values kept as strings; partsQtyCount is a string too, so any counting on it happens
     * outside this class.
     */
    private String partsQtyCount, invoiceNo, type, invoiceId, technicianId, name;

    /**
     * Address parts, complaint text, dates and reference numbers; dates are plain strings, so
     * their format is whatever the caller supplied.
     */
    private String billingName, billingAddress, billingCityState, billingZip, billingPhone,
            locationName, locationAddress, locationCityState, locationPhone, customerComplaint,
            dateCallTaken, dateCompleted, locationZip, claimType, dispatchRefNo, contractNo,
            serviceAccNo, distributorNo, authNo, dateServiceStarted;

    /**
     * Company address block, set and read separately from the billing and location blocks.
     */
    private String companyName, companyAddress, companyCityState, companyPhone, companyZip;
    /**
     * Read through isTransThirdParty and isShowFund; their setters drop the is prefix, as in
     * setShowFund.
     */
    private boolean isTransThirdParty, isShowFund;

    /**
     * Amounts are stored as strings exactly as given: nothing here checks that totalInvoiceAmount
     * equals the sum of the other amounts, or that any of them is numeric.
     */
    private String partsTotalAmount, serviceCallRate, laborRate, otherAmount, shippingAmount, tax,
            totalInvoiceAmount, paidAmount, approvedBy, billingApartmentNo, locationApartmentNo;

    private boolean isApproved;
    /**
     * One flag per charge amount, with isShippingHandlingAmount paired with shippingAmount;
     * setters use the setIs prefix, for example setIsLaborRate, while the getters start with is.
     */
    private boolean isTaxExempt, isPartsTotalAmount, isServiceCallRate, isLaborRate,
            isOtherAmount, isShippingHandlingAmount;

    /**
     * The matching setter is setIsTaxExempt, declared near the end of the class.
     */
    public boolean isTaxExempt() {
        return isTaxExempt;
    }

    public String getPartsQtyCount() {
        return partsQtyCount;
    }

    public void setPartsQtyCount(String partsQtyCount) {
        this.partsQtyCount = partsQtyCount;
    }

    /**
     * Accessor names follow the _id field, so callers use get_id and set_id rather than getId.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getTechnicianId() {
        return technicianId;
    }

    public void setTechnicianId(String technicianId) {
        this.technicianId = technicianId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Billing Details
     */
    public String getBillingName() {
        return billingName;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingCityState() {
        return billingCityState;
    }

    public void setBillingCityState(String billingCityState) {
        this.billingCityState = billingCityState;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getBillingPhone() {
        return billingPhone;
    }

    public void setBillingPhone(String billingPhone) {
        this.billingPhone = billingPhone;
    }

    /**
     * Company Details
     */
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyCityState() {
        return companyCityState;
    }

    public void setCompanyCityState(String companyCityState) {
        this.companyCityState = companyCityState;
    }

    public String getCompanyZip() {
        return companyZip;
    }

    public void setCompanyZip(String companyZip) {
        this.companyZip = companyZip;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    /**
     * Location Details
     */
    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLocationCityState() {
        return locationCityState;
    }

    public void setLocationCityState(String locationCityState) {
        this.locationCityState = locationCityState;
    }

    public String getLocationPhone() {
        return locationPhone;
    }

    public void setLocationPhone(String locationPhone) {
        this.locationPhone = locationPhone;
    }

    public String getCustomerComplaint() {
        return customerComplaint;
    }

    public void setCustomerComplaint(String customerComplaint) {
        this.customerComplaint = customerComplaint;
    }

    public String getDateCallTaken() {
        return dateCallTaken;
    }

    public void setDateCallTaken(String dateCallTaken) {
        this.dateCallTaken = dateCallTaken;
    }

    public String getDateCompleted() {
        return dateCompleted;
    }

    public void setDateCompleted(String dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    public String getLocationZip() {
        return locationZip;
    }

    public void setLocationZip(String locationZip) {
        this.locationZip = locationZip;
    }

    public String getClaimType() {
        return claimType;
    }

    public void setClaimType(String claimType) {
        // Unlike most setters here, the value passes through Utility.filter before it is stored,
        // so getClaimType returns the filtered string rather than the raw argument.
        this.claimType = Utility.filter(claimType);
    }

    public String getDispatchRefNo() {
        return dispatchRefNo;
    }

    public void setDispatchRefNo(String dispatchRefNo) {
        // Filtered through Utility.filter, as in setClaimType.
        this.dispatchRefNo = Utility.filter(dispatchRefNo);
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        // Filtered the same way, so the stored contract number may differ from the argument.
        this.contractNo = Utility.filter(contractNo);
    }

    public String getServiceAccNo() {
        return serviceAccNo;
    }

    public void setServiceAccNo(String serviceAccNo) {
        // Filtered like the other reference numbers.
        this.serviceAccNo = Utility.filter(serviceAccNo);
    }

    public String getDistributorNo() {
        return distributorNo;
    }

    public void setDistributorNo(String distributorNo) {
        // Filtered too, and the last of the five filtered setters.
        this.distributorNo = Utility.filter(distributorNo);
    }

    public String getAuthNo() {
        return authNo;
    }

    public void setAuthNo(String authNo) {
        // Stored unfiltered, unlike the five reference setters above it.
        this.authNo = authNo;
    }

    public String getDateServiceStarted() {
        return dateServiceStarted;
    }

    public void setDateServiceStarted(String dateServiceStarted) {
        this.dateServiceStarted = dateServiceStarted;
    }

    public boolean isTransThirdParty() {
        return isTransThirdParty;
    }

    /**
     * Bean-style name without the is prefix, although the field keeps it.
     */
    public void setTransThirdParty(boolean isTransThirdParty) {
        this.isTransThirdParty = isTransThirdParty;
    }

    public boolean isShowFund() {
        return isShowFund;
    }

    public void setShowFund(boolean isShowFund) {
        this.isShowFund = isShowFund;
    }

    /**
     * Amount strings come back exactly as set and stay null until a setter runs; callers parse
     * them.
     */
    public String getPartsTotalAmount() {
        return partsTotalAmount;
    }

    public void setPartsTotalAmount(String partsTotalAmount) {
        this.partsTotalAmount = partsTotalAmount;
    }

    public String getServiceCallRate() {
        return serviceCallRate;
    }

    public void setServiceCallRate(String serviceCallRate) {
        this.serviceCallRate = serviceCallRate;
    }

    public String getLaborRate() {
        return laborRate;
    }

    public void setLaborRate(String laborRate) {
        this.laborRate = laborRate;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getShippingAmount() {
        return shippingAmount;
    }

    public void setShippingAmount(String shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    /**
     * Not computed from the other amounts; it holds whatever setTotalInvoiceAmount last stored.
     */
    public String getTotalInvoiceAmount() {
        return totalInvoiceAmount;
    }

    public void setTotalInvoiceAmount(String totalInvoiceAmount) {
        this.totalInvoiceAmount = totalInvoiceAmount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    @Override
    public String toString() {
        // Only the invoice number appears, so log output reads invoiceNo:null until setInvoiceNo
        // is called.
        return "invoiceNo:" + invoiceNo;
    }

    public boolean isApproved() {
        return isApproved;
    }

    public void setApproved(boolean isApproved) {
        // The approval flag and approvedBy are independent, so setting one leaves the other
        // unchanged.
        this.isApproved = isApproved;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public String getBillingApartmentNo() {
        return billingApartmentNo;
    }

    public void setBillingApartmentNo(String billingApartmentNo) {
        this.billingApartmentNo = billingApartmentNo;
    }

    public String getLocationApartmentNo() {
        return locationApartmentNo;
    }

    public void setLocationApartmentNo(String locationApartmentNo) {
        this.locationApartmentNo = locationApartmentNo;
    }

    /**
     * Setter for the flag read through isTaxExempt near the top of the class.
     */
    public void setIsTaxExempt(boolean isTaxExempt) {
        this.isTaxExempt = isTaxExempt;
    }

    /**
     * Apart from the is prefix, these flag getters share names with the String amount getters, for
     * example isLaborRate and getLaborRate.
     */
    public boolean isPartsTotalAmount() {
        return isPartsTotalAmount;
    }

    public void setIsPartsTotalAmount(boolean isPartsTotalAmount) {
        this.isPartsTotalAmount = isPartsTotalAmount;
    }

    public boolean isServiceCallRate() {
        return isServiceCallRate;
    }

    public void setIsServiceCallRate(boolean isServiceCallRate) {
        this.isServiceCallRate = isServiceCallRate;
    }

    public boolean isLaborRate() {
        return isLaborRate;
    }

    public void setIsLaborRate(boolean isLaborRate) {
        this.isLaborRate = isLaborRate;
    }

    public boolean isOtherAmount() {
        return isOtherAmount;
    }

    public void setIsOtherAmount(boolean isOtherAmount) {
        this.isOtherAmount = isOtherAmount;
    }

    public boolean isShippingHandlingAmount() {
        return isShippingHandlingAmount;
    }

    public void setIsShippingHandlingAmount(boolean isShippingHandlingAmount) {
        this.isShippingHandlingAmount = isShippingHandlingAmount;
    }
}
