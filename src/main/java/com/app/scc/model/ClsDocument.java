/*
 * Describes one stored document entry with six string fields and plain accessors; nothing is
 * parsed, loaded or checked here.
 */
package com.app.scc.model;

/* A document attached to a job (Document). */
public class ClsDocument {

    /**
     * createdDate is plain text, so sorting by it compares characters, not times, unless the
     * caller parses it. Every field is null until set.
     */
    private String name, note, createBy, createdDate, callPadHistoryLogId, document;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCallPadHistoryLogId() {
        return callPadHistoryLogId;
    }

    public void setCallPadHistoryLogId(String callPadHistoryLogId) {
        this.callPadHistoryLogId = callPadHistoryLogId;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }
}
