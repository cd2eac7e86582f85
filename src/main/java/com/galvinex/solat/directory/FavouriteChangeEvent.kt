/*
 * Carries an updated entry for subscribers to swap in by string id.
 */
package com.galvinex.solat.directory

import com.galvinex.solat.directory.entity.common.DirectoryEntry

data class FavouriteChangeEvent(val item: DirectoryEntry?) {
}
