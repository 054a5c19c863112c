/*
 * Holds the public account categories as an ArrayList of nested PlatformTypeEntity items, each
 * with an id, a name and an area_id.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The public account categories.
 */
public class PlatformTypeListEntity implements Serializable {
    /**
     * The field is typed ArrayList rather than List, so setList accepts only an ArrayList.
     */
    private ArrayList<PlatformTypeEntity> list;

    private static final long serialVersionUID = 1L;

    public ArrayList<PlatformTypeEntity> getList() {
        return list;
    }

    public void setList(ArrayList<PlatformTypeEntity> list) {
        this.list = list;
    }

    /**
     * PlatformTypeEntity is an inner, non-static class, so each instance needs an enclosing
     * PlatformTypeListEntity, e.g. outer.new PlatformTypeEntity("1", "News"). It holds a hidden
     * reference to that outer object, which is serialized along with it.
     */
    public class PlatformTypeEntity implements Serializable {
        private String id;
        private String name;
        private String area_id;

        private static final long serialVersionUID = 1L;

        public PlatformTypeEntity() {
        }

        public PlatformTypeEntity(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getArea_id() {
            return area_id;
        }

        public void setArea_id(String area_id) {
            this.area_id = area_id;
        }
    }
}
