/*
 * Holds one history entry as plain text fields plus a sticky-note flag, and each getter returns
 * exactly what its setter stored, with no conversion or checks.
 */
package com.app.scc.model;

/* A call pad history log (CallPadHistoryLogs). */
public class ClsHistoryLogs {

    /**
     * Every value, the date and time included, is kept as a String, so any parsing or formatting
     * happens in the code that fills or reads this object; fields never set stay null.
     */
    private String dateTime, createdByName, note, document, documentUrl, type;
    /**
     * A primitive, so it reads false until setStickeyNote is called.
     */
    private boolean isStickeyNote;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isStickeyNote() {
        return isStickeyNote;
    }

    public void setStickeyNote(boolean isStickeyNote) {
        this.isStickeyNote = isStickeyNote;
    }
}
