/*
 * Holds one built-in calendar occasion with its descriptions and links in three languages. It
 * turns that into a MuslimCalEvent that shows the text and link for a chosen language.
 */
package com.galvinex.solat.calendar

import com.galvinex.solat.storage.GeneralStorage
import java.util.Calendar
import java.util.Date

class MuslimEvent(
    val title: String?,
    val englishDescription: String?,
    val indonesiaDescription: String?,
    val bahasaDescription: String?,
    val englishURL: String?,
    val bahasaURL: String?,
    val indonesiaURL: String?,
    val date: Long,
    month: Int
) {

    fun toCalEvent(lang: Int): MuslimCalEvent {
        val cal = Calendar.getInstance()
        // date is in seconds since the epoch, so it is multiplied by 1000 for Date; for example,
        // 1700000000 becomes 1700000000000 ms.
        cal.time = Date(date * 1000)
        val event = MuslimCalEvent(cal)
        event.eventTitle = title
        event.category = CalEvent.CAT_BUILD_IN
        // Malay and Indonesian each pick their own description and link; any other language code
        // falls back to English.
        when (lang) {
            GeneralStorage.Language.LANG_MALAY -> {
                event.subtitle = bahasaDescription
                event.url = bahasaURL
            }

            GeneralStorage.Language.LANG_INDONESIA -> {
                event.subtitle = indonesiaDescription
                event.url = indonesiaURL
            }

            else -> {
                event.subtitle = englishDescription
                event.url = englishURL
            }
        }
        return event
    }
}
