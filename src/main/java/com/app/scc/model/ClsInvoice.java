/*
 * Carries one invoice's identifiers and amounts as strings, read and written through paired
 * getters and setters with no validation.
 */
package com.app.scc.model;

/* An invoice of a job, with its total (invoice), paid and due amounts. */
public class ClsInvoice {

    /**
     * The invoice, paid and due amounts are stored independently as Strings, and nothing here
     * derives due from the other two or checks that they agree.
     */
    private String invoiceId, invoiceNo, invoice, type, paid, due;

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }
}
