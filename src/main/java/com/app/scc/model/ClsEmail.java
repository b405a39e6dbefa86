/*
 * Queues one mail request as three strings: the request body, the invoice it belongs to and a sync
 * time.
 */
package com.app.scc.model;

/* A queued invoice e-mail (SendEmail). */
public class ClsEmail {

    /**
     * syncMillis is text, so compared as strings "9" sorts after "10"; parse it to a long before
     * ordering by time.
     */
    private String request, invoiceId, syncMillis;

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getSyncMillis() {
        return syncMillis;
    }

    public void setSyncMillis(String syncMillis) {
        this.syncMillis = syncMillis;
    }
}
