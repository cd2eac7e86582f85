/*
 * Opening hours part of a place reply; only whether the place is open now is kept, other fields
 * are ignored.
 */
package com.galvinex.solat.directory.entity.google;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Opening_hours implements Serializable {
    private boolean open_now;

    public boolean getOpen_now() {
        return open_now;
    }
}
