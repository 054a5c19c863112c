/*
 * Lists a public account's services as nested ServiceEntity items, each holding name, from and
 * local Strings.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The services of a public account.
 */
public class PlatformServiceEntity implements Serializable {
    private List<ServiceEntity> list;

    private static final long serialVersionUID = 1L;

    public List<ServiceEntity> getList() {
        return list;
    }

    public void setList(List<ServiceEntity> list) {
        this.list = list;
    }

    /**
     * ServiceEntity is static, so items are made without an outer instance. It has fewer fields
     * than PersonalServiceItemEntity (no id, icon or group flag) and carries no table annotations.
     */
    public static class ServiceEntity implements Serializable {
        private String name;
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
}
