package com.galvinex.solat.directory.entity.google;

/**
 * Reply of the nearby search; status is "OK" when results holds places.
 */
public class ResponseEntity {
    private String status;
    private ResultElement[] results;

    public String getStatus() {
        return status;
    }

    public ResultElement[] getResults() {
        return results;
    }
}
