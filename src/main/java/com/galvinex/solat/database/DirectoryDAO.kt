/*
 * Reads and writes the favourite flag of DirectoryEntry rows. updateFavourite copies the stored
 * flag and row id onto entries matched by placeId, so saveOrUpdateFavourite can then update the
 * existing row instead of saving a new one.
 */
package com.galvinex.solat.database

import com.activeandroid.query.Select
import com.activeandroid.query.Update
import com.galvinex.solat.directory.entity.common.DirectoryEntry

class DirectoryDAO {
    fun getFavourites(): MutableList<DirectoryEntry> {
        return Select().from(DirectoryEntry::class.java).where("isFavourite = 1").execute()
    }

    fun updateFavourite(list: List<DirectoryEntry>) {
        list.forEach { it ->
            val entry = Select().from(DirectoryEntry::class.java).where("placeId = ?", it.placeId).executeSingle<DirectoryEntry>()
            // Entries with no stored row get false and a null aaId, which sends them down the save
            // branch of saveOrUpdateFavourite.
            it.isFavourite = entry?.isFavourite ?: false
            it.aaId = entry?.aaId
        }
    }

    fun saveOrUpdateFavourite(item: DirectoryEntry?) {
        if (item == null) return
        if (item.aaId == null || item.aaId == 0L) {
            item.save()
        } else {
            // Only the isFavourite column is written here, stored as 1 or 0 to match the
            // getFavourites filter; other fields of item are left as stored.
            Update(DirectoryEntry::class.java)
                    .set("isFavourite = ?", if (item.isFavourite) 1 else 0)
                    .where("Id = ?", item.aaId)
                    .execute()
        }
    }
}
