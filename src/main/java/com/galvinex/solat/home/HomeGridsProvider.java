/*
 * Builds the six home grid items for the stored theme, pairing each theme's icons by index with a
 * shared title and target fragment.
 */
package com.galvinex.solat.home;

import android.content.Context;

import com.galvinex.solat.R;
import com.galvinex.solat.calendar.HijriCalendarFragment;
import com.galvinex.solat.doa.DoaFragment;
import com.galvinex.solat.parytime.PrayTimeFragment;
import com.galvinex.solat.prayer.PrayerFragment;
import com.galvinex.solat.qibla.QiblaFragment;
import com.galvinex.solat.quran.QuranFragment;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.ArrayList;
import java.util.List;

class HomeGridsProvider {

    /**
     * One row per theme, indexed by the stored theme value; column i must line up with TITLES[i]
     * and CLASSES[i].
     */
    private static int[][] THEMES = {
            {R.drawable.ic_prayer_time, R.drawable.ic_qibla, R.drawable.ic_quran, R.drawable.ic_doa, R.drawable.ic_prayer, R.drawable.ic_calendar},
            {R.drawable.btn_time01, R.drawable.btn_qibla01, R.drawable.btn_quran01, R.drawable.btn_doa01, R.drawable.btn_prayer01, R.drawable.btn_hijri01},
            {R.drawable.btn_time02, R.drawable.btn_qibla02, R.drawable.btn_quran02, R.drawable.btn_doa02, R.drawable.btn_prayer02, R.drawable.btn_hijir02},
            {R.drawable.btn_time03, R.drawable.btn_qibla03, R.drawable.btn_quran03, R.drawable.btn_doa03, R.drawable.btn_prayer03, R.drawable.btn_hijir03},
            {R.drawable.btn_time04, R.drawable.btn_qibla04, R.drawable.btn_quran04, R.drawable.btn_doa04, R.drawable.btn_prayer04, R.drawable.btn_hijir04}
    };

    private static int[] TITLES = {R.string.home_prayer_time, R.string.home_qiblat, R.string.home_quran, R.string.home_doa, R.string.home_prayer, R.string.home_calendar};
    private static Class[] CLASSES = {PrayTimeFragment.class, QiblaFragment.class, QuranFragment.class, DoaFragment.class, PrayerFragment.class, HijriCalendarFragment.class};

    static List<HomeGridItem> provide(Context context) {
        // The theme value indexes THEMES directly, so it must lie between 0 and 4.
        int theme = new GeneralStorage(context).getTheme();
        List<HomeGridItem> list = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            // Example: theme 2 and i of 1 give btn_qibla02, home_qiblat and QiblaFragment. Each
            // call returns a new list.
            list.add(new HomeGridItem(THEMES[theme][i], TITLES[i], CLASSES[i]));
        }
        return list;
    }
}
