/*
 * Gathers calendar events for display: stored rows plus built-in events read from assets.
 */
package com.galvinex.solat.calendar;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.List;

public class EventsProvider {
    public static List<CalEvent> provide(Context context) {
        List<CalEvent> events = new Select().all().from(CalEvent.class).execute();


        // Built-in events are appended after the stored rows on every call.
        events.addAll(MuslinEventLoader.provide(context));

        return events;
    }

    public static List<CalEvent> provideUserEvents() {
        // Returns only rows whose category differs from CAT_BUILD_IN.
        return new Select().all().from(CalEvent.class).where("category != ?", CalEvent.CAT_BUILD_IN).execute();
    }
}
