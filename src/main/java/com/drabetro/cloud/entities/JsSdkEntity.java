package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A reply to a web page's JS call: the method called and its result data.
 */
public class JsSdkEntity<T> implements Serializable {
    private String method;
    private T data;

    private static final long serialVersionUID = 1L;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
