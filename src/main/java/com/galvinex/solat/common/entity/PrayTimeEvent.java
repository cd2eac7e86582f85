/*
 * Carries a day's prayer times, in the set's sorted order, to subscribers such as
 * BasePrayTimeFragment.onPrayTimeEvent.
 */
package com.galvinex.solat.common.entity;

import com.galvinex.solat.home.entity.PrayTimeEntity;

import java.util.TreeSet;

public class PrayTimeEvent {
    public TreeSet<PrayTimeEntity> mCurrentPrayTime;

    public PrayTimeEvent(TreeSet<PrayTimeEntity> currentPrayTime) {
        mCurrentPrayTime = currentPrayTime;
    }
}
