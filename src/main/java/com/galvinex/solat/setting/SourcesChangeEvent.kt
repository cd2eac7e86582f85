/*
 * Immutable data-class event payload that carries one integer source value.
 */
package com.galvinex.solat.setting

data class SourcesChangeEvent(val source: Int)
