/*
 * Holds the place-detail response's result; unknown JSON fields are ignored.
 */
package com.galvinex.solat.directory.entity.google.detail

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DetailResponseEntity(
    val result: DetailEntity?
)
