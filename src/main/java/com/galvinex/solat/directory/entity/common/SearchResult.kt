/*
 * Holds one search hit: an id used to open details, and display title.
 */
package com.galvinex.solat.directory.entity.common

data class SearchResult(val id: String, val title: String)
