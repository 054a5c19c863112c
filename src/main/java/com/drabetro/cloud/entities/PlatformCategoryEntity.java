/*
 * Holds one article category of a public account by id and name.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * An article category of a public account.
 */
public class PlatformCategoryEntity implements Serializable {
    private String category_id;
    private String name;

    private static final long serialVersionUID = 1L;

    public PlatformCategoryEntity() {
    }

    /**
     * Sets only name and leaves category_id null, e.g. new PlatformCategoryEntity("All") has a
     * name but no id until setCategory_id is called.
     */
    public PlatformCategoryEntity(String name) {
        this.name = name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
