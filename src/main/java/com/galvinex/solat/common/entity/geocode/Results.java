package com.galvinex.solat.common.entity.geocode;

/**
 * Reply of the geocode request.
 */
public class Results {
    public Result[] results;
}
