/*
 * Geometry part of a place reply read with Jackson; unknown JSON fields are skipped instead of
 * failing the parse.
 */
package com.galvinex.solat.directory.entity.google;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Geometry implements Serializable {
    private Location location;

    public Location getLocation() {
        return location;
    }
}
