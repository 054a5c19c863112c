package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * Answer handed to ApiCallbacks.FindPasswordCallback. No code reads its fields yet, so it declares none.
 */
public class FindPasswordEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
