/*
 * Carries an id and a mute-all flag as one immutable value.
 */
package com.galvinex.solat.parytime

data class PraySoundEvent (val id: Long, val muteAll: Boolean)
