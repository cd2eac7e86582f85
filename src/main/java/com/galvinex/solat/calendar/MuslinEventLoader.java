/*
 * Reads built-in calendar events from the cal_special asset, a JSON array that Gson parses into
 * MuslimEvent objects, each turned into a CalEvent for a language code. provide returns them for
 * display without storing them. loadEvents saves each one as a row.
 */
package com.galvinex.solat.calendar;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvinex.solat.storage.GeneralStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MuslinEventLoader {

    public static List<CalEvent> provide(Context context) {

        GeneralStorage storage = new GeneralStorage(context);
        // Here the language comes from stored settings, while loadEvents takes it as a parameter.
        int lang = storage.getLang();

        List<CalEvent> calEvents = new ArrayList<>();
        try {
            InputStream in = context.getResources().getAssets().open("cal_special");
            // The buffer is sized by available and filled by one read, then decoded as UTF-8.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            final String text = new String(buffer, "UTF-8");

            ArrayList<MuslimEvent> events = new Gson().fromJson(text, new TypeToken<ArrayList<MuslimEvent>>() {
            }.getType());

            for (MuslimEvent event : events) {
                calEvents.add(event.toCalEvent(lang));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return calEvents;
    }

    /**
     * Expects the same top-level JSON array as provide. Each event is saved as its own row. Does
     * nothing when storage already reports the import done.
     */
    public static void loadEvents(Context context, int lang) {
        GeneralStorage storage = new GeneralStorage(context);
        if (storage.isSpecialImported()) {
            return;
        }

        try {
            InputStream in = context.getResources().getAssets().open("cal_special");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);

            String text = new String(buffer, "UTF-8");

            ArrayList<MuslimEvent> events =
                    new Gson().fromJson(text, new TypeToken<ArrayList<MuslimEvent>>() {
            }.getType());


            for (MuslimEvent muslimEvent : events) {
                // Uses the lang argument rather than the stored language.
                CalEvent calEvent = muslimEvent.toCalEvent(lang);
                // Rows are saved one by one as they are converted. Reading and parsing finish
                // before the first save.
                calEvent.save();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
