package com.galvinex.solat.directory.entity.google.detail

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.galvinex.solat.R
import com.galvinex.solat.directory.entity.common.DirectoryEntry
import com.galvinex.solat.directory.entity.google.Geometry
import com.galvinex.solat.directory.entity.google.Opening_hours
import csu.org.dependency.volley.DefaultApplication

@JsonIgnoreProperties(ignoreUnknown = true)
data class DetailEntity(
    val name: String?,
    val formatted_address: String?,
    val url: String?,
    val formatted_phone_number: String?,
    val geometry: Geometry?,
    val place_id: String?,
    val rating: Float?,
    val reference: String?,
    val photos: Array<Photo>?,
    val opening_hours: Opening_hours?
) {
    /**
     * Builds a fresh entry from this response; only the favourite flag and AAId are carried from
     * model, so a null model gives not favourite.
     */
    fun toDirectoryEntry(
        model: DirectoryEntry?
    ): DirectoryEntry {
        val entry = DirectoryEntry()
        entry.name = name
        geometry?.location?.also {
            entry.latitude = it.lat
            entry.longitude = it.lng
        }
        entry.placeId = place_id
        entry.isFavourite = model?.isFavourite ?: false
        entry.setAAId(model?.getAAId())
        entry.phoneNumber = formatted_phone_number
        entry.address = formatted_address
        // Missing rating and opening hours become 0 and closed, indistinguishable from real
        // values.
        entry.rating = rating ?: 0f
        entry.nowOpen = opening_hours?.open_now ?: false
        val apiKey = DefaultApplication.getInstance().baseContext.getString(R.string.google_api_key)
        // An empty photo list maps to null; a missing list maps to an empty array
        entry.photos = if (photos?.size == 0) null else Array(photos?.size ?: 0) {
            getImageUrl(apiKey, photos?.get(it)?.photo_reference)
        }
        entry.url = url
        return entry
    }

    fun getImageUrl(apiKey: String, reference: String?): String {
        // Requests the image scaled to at most 600 pixels wide.
        return "https://maps.googleapis.com/maps/api/place/photo?maxwidth=600&key=$apiKey&photoreference=$reference"
    }
}
