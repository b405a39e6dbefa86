/*
 * Carries one HTTP call from start to finish. The url, request code, parameters, headers, files
 * and form flag are set before sending, and the outcome flags, reply text, display message, paging
 * values and parsed objects are filled in afterwards. The same instance is therefore shared by the
 * code that builds a request and the code that reads its result. Every accessor is a plain read or
 * write of one field.
 */
package com.app.scc.network;

import java.util.ArrayList;

/** One request (url, code, params, headers, files) and what came back for it. */
public class ClsNetworkResponse {
    private String url;
    private int requestCode;
    /**
     * The three lists start empty, so their getters return a non-null list until a setter replaces
     * it. The setters store the given list itself, not a copy, so later changes by the caller show
     * through here.
     */
    private ArrayList<ClsKeyValue> listParams = new ArrayList<>();
    private ArrayList<ClsKeyValue> listHeaders = new ArrayList<>();
    private ArrayList<ClsKeyValue> listFiles = new ArrayList<>();
    /**
     * Primitive flags default to false, so a response that was never filled in reads as
     * unsuccessful, not form type, not token-expired and without a next page.
     */
    private boolean formType;
    private boolean success;
    private String result;
    private String dispMessage;
    private boolean tokenExpired;
    private boolean hasNextPage;
    /**
     * Kept as a String, matching the PageNo request fields, which NetworkParam also sends as text.
     */
    private String nextPageNumber;
    private boolean jobRecordChanged;
    private boolean passwordChanged;
    /**
     * Untyped holders: readers must cast to whatever type the filling code stored, and a wrong
     * cast fails only at run time with ClassCastException.
     */
    private Object object;
    private Object objectSameData;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public ArrayList<ClsKeyValue> getListParams() {
        return listParams;
    }

    public void setListParams(ArrayList<ClsKeyValue> listParams) {
        this.listParams = listParams;
    }

    public ArrayList<ClsKeyValue> getListHeaders() {
        return listHeaders;
    }

    public void setListHeaders(ArrayList<ClsKeyValue> listHeaders) {
        this.listHeaders = listHeaders;
    }

    public ArrayList<ClsKeyValue> getListFiles() {
        return listFiles;
    }

    public void setListFiles(ArrayList<ClsKeyValue> listFiles) {
        this.listFiles = listFiles;
    }

    public boolean isFormType() {
        return formType;
    }

    public void setFormType(boolean formType) {
        this.formType = formType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Reads the same result field as getResult, so the two getters always agree.
     */
    public String getResult_String() {
        return result;
    }

    /**
     * Writes the same field as setResult, so whichever setter runs last decides the value.
     */
    public void setResult_String(String result) {
        this.result = result;
    }

    public String getDispMessage() {
        return dispMessage;
    }

    public void setDispMessage(String dispMessage) {
        this.dispMessage = dispMessage;
    }

    public boolean isTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public String getNextPageNumber() {
        return nextPageNumber;
    }

    public void setNextPageNumber(String nextPageNumber) {
        this.nextPageNumber = nextPageNumber;
    }

    public boolean isJobRecordChanged() {
        return jobRecordChanged;
    }

    public void setJobRecordChanged(boolean jobRecordChanged) {
        this.jobRecordChanged = jobRecordChanged;
    }

    public boolean isPasswordChanged() {
        return passwordChanged;
    }

    public void setPasswordChanged(boolean passwordChanged) {
        this.passwordChanged = passwordChanged;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObjectSameData() {
        return objectSameData;
    }

    public void setObjectSameData(Object objectSameData) {
        this.objectSameData = objectSameData;
    }
}
