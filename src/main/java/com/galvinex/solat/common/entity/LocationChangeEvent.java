package com.galvinex.solat.common.entity;

import android.location.Location;

/**
 * Posted by BaseLocationService for every location fix.
 */
public class LocationChangeEvent {
    public Location location;

    public LocationChangeEvent(Location location) {
        this.location = location;
    }
}
