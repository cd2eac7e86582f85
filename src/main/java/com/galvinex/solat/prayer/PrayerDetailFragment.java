/*
 * Shows one prayer's detail on the shared doa detail screen, titles it with the prayer's 1-based
 * number and hides the romaji line.
 */
package com.galvinex.solat.prayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.common.doa.BaseDoaDetailFragment;
import com.galvinex.solat.common.doa.IDoaItem;

import java.util.List;

public class PrayerDetailFragment extends BaseDoaDetailFragment {


    @Override
    protected String getTitle(IDoaItem item) {
        // For example, a PrayerItem stored with index 2 and title T gives "3.T", because getIndex
        // adds one.
        return item.getIndex() + "." + item.getTitle(lang);
    }

    public static PrayerDetailFragment getNewInstance(List<? extends  IDoaItem> data, int index) {
        PrayerDetailFragment fragment = new PrayerDetailFragment();
        return (PrayerDetailFragment) fragment.getInstance(data, index, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so that romajiTv is available to hide.
        romajiTv.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected BaseDoaDetailFragment getFragment() {
        return new PrayerDetailFragment();
    }
}
