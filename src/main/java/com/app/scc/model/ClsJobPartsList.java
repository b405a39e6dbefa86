/*
 * Pairs a part number and a location id with the stock count held there.
 */
package com.app.scc.model;

/* A part in stock at a location (PartLocations with Parts.PartNumber). */
public class ClsJobPartsList {

    private String partNumber, partLocationId;
    /**
     * Unlike the String fields, the stock count is a primitive int, so it reads 0 rather than null
     * until set.
     */
    private int quantityInStock;

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getPartLocationId() {
        return partLocationId;
    }

    public void setPartLocationId(String partLocationId) {
        this.partLocationId = partLocationId;
    }

    public int getQuantityInStock() {
        return quantityInStock;
    }

    public void setQuantityInStock(int quantityInStock) {
        this.quantityInStock = quantityInStock;
    }
}
