/*
 * Immutable event payload carrying a favouritable item; FavouriteFragment reloads its list
 * whenever one is posted.
 */
package com.galvinex.solat.setting.collections

import com.galvinex.solat.common.entity.Favouritable

data class FavouriteEvent(val item: Favouritable)
