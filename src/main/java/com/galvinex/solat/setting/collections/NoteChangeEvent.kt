/*
 * Immutable event payload carrying the favouritable item whose note changed.
 */
package com.galvinex.solat.setting.collections

import com.galvinex.solat.common.entity.Favouritable

data class NoteChangeEvent(val item: Favouritable)
