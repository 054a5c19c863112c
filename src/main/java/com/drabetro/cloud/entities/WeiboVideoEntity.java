package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Answer of a request of ApiCallbacks.
 */
public class WeiboVideoEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
