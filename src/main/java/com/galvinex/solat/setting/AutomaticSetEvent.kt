/*
 * Immutable data-class event payload that carries a single on/off flag.
 */
package com.galvinex.solat.setting

data class AutomaticSetEvent(val automatic: Boolean)
