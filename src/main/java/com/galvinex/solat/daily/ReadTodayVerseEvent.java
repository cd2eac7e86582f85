/*
 * Event carrying the verse just read, consumed by DailyVerseFragment to drop it.
 */
package com.galvinex.solat.daily;

import com.galvinex.solat.quran.entity.QuranItem;

public class ReadTodayVerseEvent {
    public QuranItem quran;

    public ReadTodayVerseEvent(QuranItem quran) {
        this.quran = quran;
    }
}
