/*
 * Describes one place photo, matched by its reference alone, with unknown JSON fields skipped.
 */
package com.galvinex.solat.directory.entity.google.detail

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Photo(
    val height: Int,
    val photo_reference: String,
    val width: Int
) {
    /**
     * Height and width are ignored, so same-reference photos are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        return other is Photo && other.photo_reference == this.photo_reference
    }

    override fun hashCode(): Int {
        return photo_reference.hashCode()
    }
}
