/*
 * One geocode result, made up of the address parts it lists.
 */
package com.galvinex.solat.common.entity.geocode;

public class Result {
    public AddressComponent[] address_components;
}
