package com.drabetro.ctmediacloud.base;

import java.io.Serializable;

/**
 * Base of the client's result holders: the state and message of a server answer.
 */
public class ResultEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean state;
    private String message;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
