/*
 * Holds one received payment as seven text fields passed unchanged between setters and getters.
 */
package com.app.scc.model;

/* A received payment (ReceivedPayments). */
public class ClsReceivePayment {

    /**
     * recvAmount, linkUpAmount and remAmount are separate Strings; nothing here computes remAmount
     * from the other two or checks that they agree. dateReceived is text, not a date object, so
     * any sum, sort or comparison needs parsing first.
     */
    private String recvAmount, transCheque, dateReceived, receivedByName, fundType, linkUpAmount, remAmount;

    public String getRecvAmount() {
        return recvAmount;
    }

    public void setRecvAmount(String recvAmount) {
        this.recvAmount = recvAmount;
    }

    public String getTransCheque() {
        return transCheque;
    }

    public void setTransCheque(String transCheque) {
        this.transCheque = transCheque;
    }

    public String getDateReceived() {
        return dateReceived;
    }

    public void setDateReceived(String dateReceived) {
        this.dateReceived = dateReceived;
    }

    public String getReceivedByName() {
        return receivedByName;
    }

    public void setReceivedByName(String receivedByName) {
        this.receivedByName = receivedByName;
    }

    public String getFundType() {
        return fundType;
    }

    public void setFundType(String fundType) {
        this.fundType = fundType;
    }

    public String getLinkUpAmount() {
        return linkUpAmount;
    }

    public void setLinkUpAmount(String linkUpAmount) {
        this.linkUpAmount = linkUpAmount;
    }

    public String getRemAmount() {
        return remAmount;
    }

    public void setRemAmount(String remAmount) {
        this.remAmount = remAmount;
    }
}
