package com.galvinex.solat.directory.entity.google.autocomplete

import com.galvinex.solat.directory.entity.common.SearchResult

/**
 * Reply of the place autocomplete request. Read by GsonHelper's Gson, which skips final fields,
 * so the properties are vars.
 */
class AutocompleteResponse {
    var predictions: List<Prediction>? = null

    class Prediction {
        var place_id: String? = null
        var description: String? = null
    }

    /**
     * One result a prediction, in order: the place id opens the detail, the description is shown.
     */
    fun toResults(): ArrayList<SearchResult> {
        val results = ArrayList<SearchResult>()
        predictions?.forEach { results.add(SearchResult(it.place_id ?: "", it.description ?: "")) }
        return results
    }
}
