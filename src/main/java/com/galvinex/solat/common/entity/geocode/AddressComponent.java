package com.galvinex.solat.common.entity.geocode;

/**
 * types holds e.g. "country", "administrative_area_level_1" or "locality".
 */
public class AddressComponent {
    public String long_name;
    public String[] types;
}
