/*
 * Supplies a row's title, subtitle and the string id used to match rows.
 */
package com.galvinex.solat.directory

interface BaseListItem {
    fun getTitle(): String
    fun getSub(): String
    fun getStringId(): String
}
