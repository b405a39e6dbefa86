/*
 * Holds one piece of equipment on an invoice: type, brand, model, serial, purchase and
 * invoiceEquipId, all as Strings with plain getters and setters.
 */
package com.app.scc.model;

public class ClsInvoiceEquipment {

    /**
     * No field is checked or converted; purchase is plain text, not a date or number object, and
     * any field never set stays null.
     */
    private String type, brand, model, serial, purchase, invoiceEquipId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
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

    public String getPurchase() {
        return purchase;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public String getInvoiceEquipId() {
        return invoiceEquipId;
    }

    public void setInvoiceEquipId(String invoiceEquipId) {
        this.invoiceEquipId = invoiceEquipId;
    }
}
