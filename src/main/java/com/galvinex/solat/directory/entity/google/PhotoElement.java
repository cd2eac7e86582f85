/*
 * One photo of a place, kept only as its reference string.
 */
package com.galvinex.solat.directory.entity.google;

import java.io.Serializable;

public class PhotoElement implements Serializable {
    private String photo_reference;

    public String getPhoto_reference() {
        return photo_reference;
    }
}
