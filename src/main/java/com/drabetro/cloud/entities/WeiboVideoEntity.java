package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Answer handed to ApiCallbacks.WeiboVideoCallback. No code reads its fields yet, so it declares none.
 */
public class WeiboVideoEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
