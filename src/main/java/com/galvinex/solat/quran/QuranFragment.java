/*
 * Hosts a two-tab pager of chapters and juz and passes this fragment's own arguments to the
 * chapter tab. When the fragment is destroyed, it may open another activity if it was reached with
 * a verse argument.
 */
package com.galvinex.solat.quran;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvinex.solat.MainActivity;
import com.galvinex.solat.R;
import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.common.fragment.BaseTabsFragment;
import com.galvinex.solat.juz.JuzFragment;

import org.jetbrains.annotations.NotNull;

public class QuranFragment extends BaseTabsFragment {
    @NotNull
    @Override
    public FragmentPagerAdapter getAdapter() {
        // Uses the child fragment manager, so the tab fragments belong to this fragment rather
        // than to the activity.
        return new QuranPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bundle args = getArguments();
        // The presence of the verse key triggers this, whatever its value. Leaving then opens
        // LoginActivity in guide mode on first run, otherwise MainActivity; a screen the system
        // recreates, as on a rotation, opens nothing.
        if (args != null && args.containsKey("squran.verse") && getActivity().isFinishing()) {
            if (mGeneralStorage.isFirstTime()) {
                startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("isInGuide", true));
            } else {
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        }
    }

    class QuranPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[2];
        /**
         * Both tab fragments are built once in the constructor and handed out by getItem, so
         * positions 0 and 1 always map to these same objects.
         */
        private Fragment[] fragments = new Fragment[2];
        private Context context;

        QuranPagerAdapter(FragmentManager fm) {
            super(fm);
            context = getActivity();

            titles[0] = context.getString(R.string.chapter);
            titles[1] = context.getString(R.string.juz);

            // Receives this fragment's arguments unchanged, so a chapter and verse given here
            // reach the chapter list.
            fragments[0] = ChapterFragment.getInstance(getArguments());
            fragments[1] = new JuzFragment();
        }

        @Override
        public Fragment getItem(int i) {
            log("getItem");
            return fragments[i];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // Two pages; any position other than 0 or 1 would throw from the arrays.
            return fragments.length;
        }
    }
}
