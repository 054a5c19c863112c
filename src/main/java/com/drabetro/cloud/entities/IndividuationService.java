/*
 * Describes one service shown on the personalised news page by three Strings: name, from and
 * local.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * A service shown on the personalised news page.
 */
public class IndividuationService implements Serializable {
    private String name;
    /**
     * All three values are stored as given and read null when unset.
     */
    private String from;
    private String local;

    private static final long serialVersionUID = 1L;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }
}
