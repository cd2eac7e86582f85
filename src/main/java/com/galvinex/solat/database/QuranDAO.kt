/*
 * Queries the Quran, juz, doa and prayer tables and changes the favourite and note columns of
 * stored rows. Reads return the ActiveAndroid query results directly. flipFav and addNote each
 * write one row by its aaId and only then post a FavouriteEvent or NoteChangeEvent on the default
 * EventBus, so subscribers are told after the database already holds the new value.
 */
package com.galvinex.solat.database

import android.util.Log

import com.activeandroid.query.Select
import com.activeandroid.query.Update
import com.galvinex.solat.common.entity.Favouritable
import com.galvinex.solat.doa.entity.DoaItem
import com.galvinex.solat.doa.entity.DoaType
import com.galvinex.solat.juz.entity.JuzTitleItem
import com.galvinex.solat.prayer.PrayerItem
import com.galvinex.solat.quran.entity.QuranItem
import com.galvinex.solat.quran.entity.QuranTitleItem
import com.galvinex.solat.setting.collections.FavouriteEvent
import com.galvinex.solat.setting.collections.NoteChangeEvent

import org.greenrobot.eventbus.EventBus

class QuranDAO {
    fun getNotes(): List<QuranItem>? {
        // Rows whose note is NULL are also left out, since an SQL comparison with NULL is never
        // true.
        return Select().from(QuranItem::class.java)
                .where("note != ?", "")
                .execute<QuranItem>()
    }

    fun getQurans(): List<QuranTitleItem>? {
        return Select().all().from(QuranTitleItem::class.java).execute<QuranTitleItem>()
    }

    fun getJuzs(): List<JuzTitleItem>? {
        return Select().all().from(JuzTitleItem::class.java).execute<JuzTitleItem>()
    }

    fun getDoas(doaTypeId: Long): MutableList<DoaItem> {
        // The type is found by its id column and items are then matched on its aaId; if no DoaType
        // matches, type!! throws.
        val type = Select().all().from(DoaType::class.java).where("id = ?", doaTypeId).executeSingle<DoaType>()
        return Select().from(DoaItem::class.java).where("doaType = ?", type!!.aaId).execute()
    }

    fun getPrayers(): MutableList<PrayerItem> {
        return Select().all().from(PrayerItem::class.java).execute<PrayerItem>()
    }

    fun getFavouriteCount(): Int {
        // Sums favourites across three tables, counting a null result as zero; with 3 Quran, 1 doa
        // and 0 prayer favourites it returns 4.
        var count = 0
        val quranFavs = Select().from(QuranItem::class.java).where("favourite = 1").execute<QuranItem>()
        count += quranFavs?.size ?: 0
        val doaFavs = Select().from(DoaItem::class.java).where("favourite = 1").execute<DoaItem>()
        count += doaFavs?.size ?: 0
        val prayerFavs = Select().from(PrayerItem::class.java).where("favourite = 1").execute<PrayerItem>()
        count += prayerFavs?.size ?: 0
        return count
    }

    fun getAllChapters(): MutableList<QuranTitleItem> {
        return Select().all().from(QuranTitleItem::class.java).execute<QuranTitleItem>()
    }

    fun getPopularChapters(): MutableList<QuranTitleItem>? {
        return Select().all().from(QuranTitleItem::class.java).where("isPopular = 1").execute<QuranTitleItem>()
    }

    fun getPopularAyat(chapter: Int, verse: Int, limit: Int): MutableList<QuranItem>? {
        // Returns popular ayat strictly after chapter:verse, in chapter and verse order. For 2:5 this
        // means 2:6 onward plus every chapter above 2, capped at limit rows.
        return Select().all().from(QuranItem::class.java).where("isPopular = 1 and (chapter > ? or (chapter = ? and verse > ?))", chapter, chapter, verse).orderBy("chapter, verse").limit(limit).execute()
    }

    fun flipFav(item: Favouritable) {
        // The flag is flipped in memory first, and that new value is the one written to the table
        // and carried by the event.
        item.favourite = !item.favourite
        // Updating item.javaClass sends the write to whichever table the item's own class maps to.
        Update(item.javaClass)
                .set("favourite = ?", if (item.favourite) 1 else 0)
                .where("Id = ?", item.aaId)
                .execute()
        if (item is QuranItem) {
            Log.d("FavouriteDAO", "remove: ${item.aaId}, ${item.chapter}:${item.verse}")
        }
        EventBus.getDefault().post(FavouriteEvent(item))
    }

    fun addNote(item: Favouritable) {
        // This write always targets the QuranItem table by item.aaId, whatever the item's class.
        Update(QuranItem::class.java)
                .set("note = ?", item.note)
                .where("Id = ?", item.aaId)
                .execute()
        EventBus.getDefault().post(NoteChangeEvent(item))
    }
}
