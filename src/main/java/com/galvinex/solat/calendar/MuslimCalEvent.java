/*
 * A CalEvent built from a Calendar date that also holds a url string.
 */
package com.galvinex.solat.calendar;

import android.support.annotation.NonNull;

import java.util.Calendar;

public class MuslimCalEvent extends CalEvent {
    public String url;

    public MuslimCalEvent(@NonNull Calendar date) {
        super(date);
    }
}
