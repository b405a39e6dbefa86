/*
 * Holds one equipment record as strings and boolean flags behind pass-through accessors. Nothing
 * is validated, derived or kept in step between related fields, so every rule about them belongs
 * to the callers. Names and their ids, ESA details, attachment fields and sync fields are each set
 * separately, and the flags are independent of one another.
 */
package com.app.scc.model;

/* A customer equipment (CustomerEquipments) or, in the invoice screens, an invoice equipment (custEquipId = InvoiceEquipmentId). */
public class ClsEquipment {

    /**
     * Every value is null until set. Quantity, sizes, dates and sync times are all strings, so any
     * arithmetic, date maths or ordering needs parsing first. For example, the strings "10" and
     * "9" sort the wrong way.
     */
    private String custEquipId, callPadPkId, callPadEqpId, applianceType, brand, applianceTypeId, brandId, typeId, model, serial, mfg, location, filterType, size, quantity, dealer, note, esaRefNo, expires, purchase, attachment, attachmentUrl, invoiceId, createdBy, createdDate, modifiedBy, modifiedDate, syncDate, syncMillis;
    /**
     * All six flags start false and are independent; setting one never clears or sets another.
     */
    private boolean isHasESA, isMarkTransmit, isNew, isRemoved, isSync, isSelected;

    public String getCustEquipId() {
        return custEquipId;
    }

    public void setCustEquipId(String custEquipId) {
        this.custEquipId = custEquipId;
    }

    public String getCallPadPkId() {
        return callPadPkId;
    }

    public void setCallPadPkId(String callPadPkId) {
        this.callPadPkId = callPadPkId;
    }

    public String getCallPadEqpId() {
        return callPadEqpId;
    }

    public void setCallPadEqpId(String callPadEqpId) {
        this.callPadEqpId = callPadEqpId;
    }

    public String getApplianceType() {
        return applianceType;
    }

    /**
     * Sets only the display name; applianceTypeId is not updated, so callers must keep the name
     * and the id consistent.
     */
    public void setApplianceType(String applianceType) {
        this.applianceType = applianceType;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Sets only the brand name; brandId stays as it was unless it is set separately.
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getApplianceTypeId() {
        return applianceTypeId;
    }

    public void setApplianceTypeId(String applianceTypeId) {
        this.applianceTypeId = applianceTypeId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getMfg() {
        return mfg;
    }

    public void setMfg(String mfg) {
        this.mfg = mfg;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDealer() {
        return dealer;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getEsaRefNo() {
        return esaRefNo;
    }

    /**
     * esaRefNo and expires are kept even while isHasESA is false; clearing the flag does not blank
     * them.
     */
    public void setEsaRefNo(String esaRefNo) {
        this.esaRefNo = esaRefNo;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getPurchase() {
        return purchase;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    /**
     * The attachment and its URL are separate; setting one does not fill or clear the other.
     */
    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public String getSyncMillis() {
        return syncMillis;
    }

    /**
     * Stored as text; parse it to a long before comparing times, since "9" is greater than "10" as
     * a string.
     */
    public void setSyncMillis(String syncMillis) {
        this.syncMillis = syncMillis;
    }

    public boolean isHasESA() {
        return isHasESA;
    }

    public void setHasESA(boolean isHasESA) {
        this.isHasESA = isHasESA;
    }

    public boolean isMarkTransmit() {
        return isMarkTransmit;
    }

    public void setMarkTransmit(boolean isMarkTransmit) {
        this.isMarkTransmit = isMarkTransmit;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Nothing stops isNew and isRemoved from both being true; callers decide which one wins.
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public boolean isSync() {
        return isSync;
    }

    /**
     * The flag is not tied to syncDate or syncMillis; setting it leaves both unchanged.
     */
    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selection is stored per instance only; nothing here clears the flag on other records.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
