package com.galvinex.solat.common.entity;

/**
 * Reply of the content requests; lastModifiedDate is sent back on the next request.
 */
public class BaseResponseEntity {
    public long lastModifiedDate;
}
