/*
 * Builds the rows of a home-screen widget list from the pray times stored for today. Each row
 * shows the upper-cased prayer key, its time in 12-hour format and a sound icon read from
 * PraySoundStorage. The first upcoming time is drawn in black. Row order and position both come
 * from iterating the TreeSet.
 */
package com.galvinex.solat.appwidget;

import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.parytime.PraySoundStorage;
import com.galvinex.solat.util.TimeUtil;

import java.util.List;
import java.util.TreeSet;

/**
 * Supplies the widget's rows of today's pray times, loaded in the constructor and again on each
 * onDataSetChanged.
 */
public class AzanListProvider implements RemoteViewsService.RemoteViewsFactory {

    private Context context = null;
    /**
     * Ordered by PrayTimeEntity's own comparison; entries that compare equal are kept once, so
     * getCount can be lower than the number of rows loaded.
     */
    private TreeSet<PrayTimeEntity> mCurrentPrayTime = new TreeSet<>();
    private PraySoundStorage mPraySound;

    public AzanListProvider(Context context) {
        this.context = context;
        mPraySound = new PraySoundStorage(context);
        load();
    }

    private void load() {
        log("set data");

        String date = TimeUtil.getCurrentDate();
        // Only rows whose cDate equals today's date string from TimeUtil are loaded.
        List<PrayTimeEntity> list = new Select().from(PrayTimeEntity.class).where("cDate = ?", date).execute();

        // A null result keeps the previous set; otherwise a new set replaces it.
        if (list != null) {

            mCurrentPrayTime = new TreeSet<>();

            for (PrayTimeEntity prayTimeEntity : list) {

                mCurrentPrayTime.add(prayTimeEntity);
            }
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        log("onDataSetChanged");
        load();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return mCurrentPrayTime.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // The set has no index access, so it is copied to an array on each call; position must be
        // below getCount.
        PrayTimeEntity item = mCurrentPrayTime.toArray(new PrayTimeEntity[0])[position];

        RemoteViews r = new RemoteViews(context.getPackageName(), R.layout.pray_time_list_item_4widget);

        // Example: if getBoldIndex returns 2, only row 2 is black; with -1 no row matches, so
        // every row uses home_text.
        int textColor = context.getResources().getColor(getBoldIndex() == position ? R.color.black : R.color.home_text);

        r.setTextColor(R.id.pray_time_name_tv, textColor);
        r.setTextColor(R.id.pray_time_time_tv, textColor);
        r.setImageViewResource(R.id.pray_time_sound_ic, mPraySound.get(item.key) ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
        r.setTextViewText(R.id.pray_time_name_tv, item.key.toUpperCase());
        r.setTextViewText(R.id.pray_time_time_tv, TimeUtil.formatTime12(item.value));

        return r;
    }

    /**
     * Walks the set in order and returns the index of the first entry for which
     * TimeUtil.isLarge(value, current time) holds or whose value equals the current time, or -1 if
     * none does.
     */
    private int getBoldIndex() {
        int index = 0;

        for (PrayTimeEntity prayTimeEntity : mCurrentPrayTime) {
            if (TimeUtil.isLarge(prayTimeEntity.value, TimeUtil.getCurrentTime())
                    || prayTimeEntity.value.equals(TimeUtil.getCurrentTime())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, which matches hasStableIds returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private void log(String log) {
        Log.d("AppWidget-provider", log);
    }

}
