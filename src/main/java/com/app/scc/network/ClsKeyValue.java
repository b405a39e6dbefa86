package com.app.scc.network;

/** A key and its value: a spinner item, or a request field (a File for uploads). */
public class ClsKeyValue {
    private String key;
    private Object value;

    public ClsKeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
