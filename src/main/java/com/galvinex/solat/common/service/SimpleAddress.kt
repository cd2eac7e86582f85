/*
 * Holds a country, state and zone, each of which may be null.
 */
package com.galvinex.solat.common.service

data class SimpleAddress(
        val country: String?,
        val state: String?,
        val zone: String?
)
