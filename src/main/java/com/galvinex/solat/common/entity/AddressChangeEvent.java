/*
 * Holds a resolved address together with the location it came from, as one object with public,
 * mutable fields.
 */
package com.galvinex.solat.common.entity;

import android.location.Location;

import com.galvinex.solat.common.service.SimpleAddress;

public class AddressChangeEvent {
    public SimpleAddress address;
    public Location location;

    public AddressChangeEvent(SimpleAddress address, Location location) {
        this.address = address;
        this.location = location;
    }
}
