/*
 * Holds one invoice part line as strings plus two flags, with pass-through getters and setters and
 * no validation, conversion or derived values.
 */
package com.app.scc.model;

/* An invoice part (InvoiceParts), or a default one taken from the job's part orders. */
public class ClsAccountJobParts {

    /**
     * Every value, including qty and price, is kept as a string, so any total must parse them
     * first; each one is null until its setter is called.
     */
    private String partNo, desc, qty, price, invoicePartId, partInvoice, partDistributor;
    /**
     * Both flags start false and are independent: nothing stops a part from being both new and
     * default.
     */
    private boolean isNew, isDefault;

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        // Accepts any string, including an empty or non-numeric one; callers that compute with the
        // quantity must handle a parse failure.
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getInvoicePartId() {
        return invoicePartId;
    }

    public void setInvoicePartId(String invoicePartId) {
        this.invoicePartId = invoicePartId;
    }

    public String getPartInvoice() {
        return partInvoice;
    }

    public void setPartInvoice(String partInvoice) {
        this.partInvoice = partInvoice;
    }

    public String getPartDistributor() {
        return partDistributor;
    }

    public void setPartDistributor(String partDistributor) {
        this.partDistributor = partDistributor;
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
