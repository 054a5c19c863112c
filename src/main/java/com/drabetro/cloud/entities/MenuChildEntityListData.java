package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The consult department menus, passed on to the search screen.
 */
public class MenuChildEntityListData implements Serializable {
    private List<MenuChildEntity> list;

    private static final long serialVersionUID = 1L;

    public List<MenuChildEntity> getList() {
        return list;
    }

    public void setList(List<MenuChildEntity> list) {
        this.list = list;
    }
}
