/*
 * Renders a day's prayer times from a TreeSet as rows with a sound icon, a translated upper-case
 * name and a 12-hour time, in the set's iteration order. The first entry not yet passed is shown
 * in bold. select flips one prayer's sound switch in PraySoundStorage and posts a PraySoundEvent
 * on EventBus. When a service has been attached with setService, it also lets PraySoundService
 * reapply the volume; muteAll does the same for every entry with the switch set off.
 */
package com.galvinex.solat.parytime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.util.TimeUtil;
import com.galvinex.solat.util.TranslateUtil;

import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

public class PrayTimeAdapter extends BaseAdapter {
    private Context mContext;
    private TreeSet<PrayTimeEntity> mData;
    private TranslateUtil translateUtil;
    private PraySoundStorage mPraySound;
    private int colorBlack;
    private int colorGray;
    private PraySoundService mService;

    public PrayTimeAdapter(Context context) {
        mContext = context;
        translateUtil = new TranslateUtil(context);
        mPraySound = new PraySoundStorage(context);
        colorBlack = context.getResources().getColor(R.color.black);
        colorGray = context.getResources().getColor(R.color.home_text);
    }

    public void setService(PraySoundService service) {
        mService = service;
    }

    public void setData(TreeSet<PrayTimeEntity> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public PrayTimeEntity getItem(int position) {
        // toArray copies the set on each call, so the position maps to the set's iteration order,
        // with position 2 being the third entry.
        return (PrayTimeEntity) mData.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pray_time_list_item, parent, false);
        }
        ImageView soundIcon = (ImageView) convertView.findViewById(R.id.pray_time_sound_ic);
        TextView key = (TextView) convertView.findViewById(R.id.pray_time_name_tv);
        TextView value = (TextView) convertView.findViewById(R.id.pray_time_time_tv);
        PrayTimeEntity entity = getItem(position);
        // A key with no stored flag shows the sound-on icon.
        soundIcon.setImageResource(mPraySound.get(entity.key) ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
        key.setText(translateUtil.getPrayerKey(entity.key).toUpperCase());
        value.setText(TimeUtil.formatTime12(entity.value));
        // Recycled rows keep their old colour and paint, so both branches set them; getBoldIndex
        // is recomputed for every row.
        if (getBoldIndex() == position) {
            key.setTextColor(colorBlack);
            value.setTextColor(colorBlack);
            key.getPaint().setFakeBoldText(true);
            value.getPaint().setFakeBoldText(true);
        } else {
            key.setTextColor(colorGray);
            value.setTextColor(colorGray);
            key.getPaint().setFakeBoldText(false);
            value.getPaint().setFakeBoldText(false);
        }
        return convertView;
    }

    // Index of the first prayer time that is now or still ahead, -1 if none
    private int getBoldIndex() {
        int index = 0;
        for (PrayTimeEntity time : mData) {
            // The first entry whose value is later than or equal to the current time wins; if
            // every time has passed, -1 is returned and no row is bold.
            if (TimeUtil.isLarge(time.value, TimeUtil.getCurrentTime()) || time.value.equals(TimeUtil.getCurrentTime())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public boolean select(int position) {
        PrayTimeEntity entity = (PrayTimeEntity) mData.toArray()[position];
        // flip returns the new state, and only turning a sound off is reported to analytics.
        boolean soundOn = mPraySound.flip(entity.key);
        if (!soundOn) {
            AnalysticsHelper.report(mContext, "AzanSetting", "mute", entity.key);
        }
        notifyDataSetChanged();
        // The event carries this entity's id and false for a single change.
        EventBus.getDefault().post(new PraySoundEvent(entity.getAAId(), false));

        if (mService != null) {
            // Lets the service change the volume right away if this prayer is the one currently
            // playing.
            mService.triggerPlayingSound(entity);
        }
        return soundOn;
    }

    /**
     * Sets every key off rather than flipping it, then posts one event with id -1L and true.
     * Nothing happens beyond the analytics report when no data is set.
     */
    void muteAll() {
        AnalysticsHelper.report(mContext, "PrayerTimeMuteAll");
        if (mData != null) {
            for (PrayTimeEntity entity : mData) {
                mPraySound.set(entity.key, false);
                if (mService != null) {
                    mService.triggerPlayingSound(entity);
                }
            }
            EventBus.getDefault().post(new PraySoundEvent(-1L, true));
            notifyDataSetChanged();
        }
    }
}
