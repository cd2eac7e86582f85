/*
 * Overwrites the date, title, subtitle and category of the stored CalEvent row whose Id equals
 * event.aaId; no row is inserted when none matches.
 */
package com.galvinex.solat.database

import com.activeandroid.query.Update
import com.galvinex.solat.calendar.CalEvent

class EventDAO {
    fun updateEvent(event: CalEvent) {
        Update(CalEvent::class.java)
                .set("eventDate = ?, eventTitle = ?, subtitle = ?, category = ?",
                        event.date, event.eventTitle, event.subtitle, event.category)
                .where("Id = ?", event.aaId).execute()
    }
}
