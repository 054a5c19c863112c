package com.drabetro.cloud.entities;

import java.io.Serializable;

/**
 * One block of the personalised news page.
 */
public class IndividuationListEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
