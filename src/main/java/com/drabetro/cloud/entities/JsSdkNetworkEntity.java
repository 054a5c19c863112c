package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Network state for a web page: connected or not, and the kind of network.
 */
public class JsSdkNetworkEntity implements Serializable {
    private boolean state;
    private String type;

    private static final long serialVersionUID = 1L;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
