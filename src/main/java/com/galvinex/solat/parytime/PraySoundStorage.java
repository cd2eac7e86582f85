/*
 * Stores per-prayer sound switches, a reminder time and a pulling switch in the private
 * "praySound" SharedPreferences, with every write applied asynchronously.
 */
package com.galvinex.solat.parytime;

import android.content.Context;
import android.content.SharedPreferences;

public class PraySoundStorage {
    private SharedPreferences preferences;

    private int FLAG_MUTE = 0;
    private int FLAG_NOTIFICATION = 1;
    private int FLAG_SOUND = 2;

    public PraySoundStorage(Context context) {
        preferences = context.getSharedPreferences("praySound", Context.MODE_PRIVATE);
    }

    public boolean flip(String key) {
        // Returns the new value; a key that was never stored reads as on, so its first flip turns
        // it off.
        boolean value = get(key);
        set(key, !value);
        return !value;
    }

    public void set(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean get(String key) {
        return preferences.getBoolean(key, true);
    }

    public boolean isReminderSet() {
        // True only while the stored millisecond time lies in the future; the default of 0 counts
        // as unset.
        long reminder = preferences.getLong("reminder", 0);
        return reminder > System.currentTimeMillis();
    }

    public void setReminder(long reminder) {
        preferences.edit().putLong("reminder", reminder).apply();
    }

    public boolean needPulling() {
        // Defaults to true until a value is stored.
        return preferences.getBoolean("needPulling", true);
    }

    public void setNeedPulling(boolean needPulling) {
        preferences.edit().putBoolean("needPulling", needPulling).apply();
    }
}
