/*
 * Holds one payment's ids, transaction number, unique number and two amounts as Strings.
 */
package com.app.scc.model;

/* A received payment that can be linked to an invoice, with its unlinked amount. */
public class ClsTransCheque {

    /**
     * recvAmount and unlinkAmount are stored separately; nothing here derives the unlinked amount
     * from the received one or checks that it does not exceed it.
     */
    private String receivedPaymentId, transNumber, uniqueNo, recvAmount, unlinkAmount;

    public String getReceivedPaymentId() {
        return receivedPaymentId;
    }

    public void setReceivedPaymentId(String receivedPaymentId) {
        this.receivedPaymentId = receivedPaymentId;
    }

    public String getTransNumber() {
        return transNumber;
    }

    public void setTransNumber(String transNumber) {
        this.transNumber = transNumber;
    }

    public String getUniqueNo() {
        return uniqueNo;
    }

    public void setUniqueNo(String uniqueNo) {
        this.uniqueNo = uniqueNo;
    }

    public String getRecvAmount() {
        return recvAmount;
    }

    public void setRecvAmount(String recvAmount) {
        this.recvAmount = recvAmount;
    }

    public String getUnlinkAmount() {
        return unlinkAmount;
    }

    public void setUnlinkAmount(String unlinkAmount) {
        this.unlinkAmount = unlinkAmount;
    }
}
