/*
 * Wraps the list of tip categories. Each entry holds an id, name, description and phone as
 * strings.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The tip categories.
 */
public class BrokeMenuEntity implements Serializable {
    /**
     * Null until set; check it before looping.
     */
    private List<BrokeMenuItem> list;

    private static final long serialVersionUID = 1L;

    public List<BrokeMenuItem> getList() {
        return list;
    }

    public void setList(List<BrokeMenuItem> list) {
        this.list = list;
    }

    /**
     * Not static, so each BrokeMenuItem belongs to an enclosing BrokeMenuEntity instance.
     * Serializing an item also writes that outer entity, and creating one needs an outer instance.
     */
    public class BrokeMenuItem implements Serializable {
        private String id;
        private String name;
        private String desc;
        private String phone;

        private static final long serialVersionUID = 1L;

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

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
