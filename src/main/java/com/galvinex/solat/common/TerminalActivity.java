package com.galvinex.solat.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galvinex.solat.common.fragment.BaseGestureControlFragment;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.doa.DoaDetailFragment;
import com.galvinex.solat.prayer.PrayerDetailFragment;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Shows one detail page of a list: a doa, a Quran title at a verse, a prayer or a daily verse.
 */
public class TerminalActivity extends SecondaryActivity {

    public static void startFragment(Context context, int type, List list, int index, int verse) {
        startFragment(context, type, list, index, verse, null);
    }

    /**
     * type 1 is a doa list, 2 a Quran title list opened at verse (0-based), 4 a prayer list and 6
     * a list of verses; index is the position in list. A title replaces the page's title bar text.
     */
    public static void startFragment(Context context, int type, List list, int index, int verse, String title) {
        Class<? extends SupportFragment> target = DoaDetailFragment.class;
        if (type == 2) {
            target = QuranDetailFragment.class;
        } else if (type == 4) {
            target = PrayerDetailFragment.class;
        }
        Bundle args = BaseGestureControlFragment.getArgs(list, index);
        args.putInt(QuranDetailFragment.EXTRA_CHAPTER, verse);
        args.putString(QuranDetailFragment.EXTRA_TITLE, title);
        start(context, TerminalActivity.class, target, args);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(QuranDetailFragment.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
    }
}
