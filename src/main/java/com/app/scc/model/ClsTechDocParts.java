/*
 * Holds one part row for an equipment model as seven Strings with plain getters and setters.
 */
package com.app.scc.model;

/* A common part of an equipment model (export-common-part-data). */
public class ClsTechDocParts {

    /**
     * cost, retail and quantityInStock are all text here, while ClsJobPartsList keeps its stock
     * count as an int. Code that moves a count from this class to that one must parse it and
     * handle text that is not a number.
     */
    private String modelNumber, partNumber, description, make, cost, retail, quantityInStock;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getRetail() {
        return retail;
    }

    public void setRetail(String retail) {
        this.retail = retail;
    }

    public String getQuantityInStock() {
        return quantityInStock;
    }

    public void setQuantityInStock(String quantityInStock) {
        this.quantityInStock = quantityInStock;
    }
}
