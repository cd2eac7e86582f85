/*
 * Immutable data-class event payload that carries one integer theme value.
 */
package com.galvinex.solat.setting

data class ThemeChangeEvent(val theme: Int)
