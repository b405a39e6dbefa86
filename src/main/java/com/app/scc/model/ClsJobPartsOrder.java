/*
 * Holds one part order row as text fields plus three flags, and can be cloned and serialized, so a
 * copy can be edited or handed on. Because every field is a String or a primitive, changing a
 * clone through its setters never changes the object it was copied from.
 */
package com.app.scc.model;

import java.io.Serializable;

/* A part order of a job (PartOrdersQueue) with its part-list check state (PartListCheck). */
public class ClsJobPartsOrder implements Cloneable, Serializable {

    /**
     * All values, qty and price included, are Strings and need parsing before any arithmetic;
     * holdLocation and oldHoldLocation are separate fields, so setting one leaves the other as it
     * was.
     */
    private String partOderQueueId, partNo, qty, desc, price, status, holdLocation, oldHoldLocation;
    /**
     * The three flags start false and change only through their setters.
     */
    private boolean isGray, isChecked, isReceived;

    public String getPartOderQueueId() {
        return partOderQueueId;
    }

    public void setPartOderQueueId(String partOderQueueId) {
        this.partOderQueueId = partOderQueueId;
    }

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHoldLocation() {
        return holdLocation;
    }

    public void setHoldLocation(String holdLocation) {
        this.holdLocation = holdLocation;
    }

    public String getOldHoldLocation() {
        return oldHoldLocation;
    }

    public void setOldHoldLocation(String oldHoldLocation) {
        this.oldHoldLocation = oldHoldLocation;
    }

    public boolean isGray() {
        return isGray;
    }

    public void setGray(boolean isGray) {
        this.isGray = isGray;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public void setReceived(boolean isReceived) {
        this.isReceived = isReceived;
    }

    /**
     * Uses Object's field-by-field copy, which is enough while all fields are immutable Strings or
     * primitives; a mutable field such as a list added later would be shared between original and
     * clone. The result is typed Object, so callers cast it back.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
