/*
 * Immutable data-class event payload that carries one integer language value.
 */
package com.galvinex.solat.setting

data class LanguageChangeEvent(val lang: Int)
