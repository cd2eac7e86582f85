/*
 * Hosts two tabs, a calendar and an event list, in a ViewPager kept in step with a radio group
 * placed in the activity title bar. Selecting a page checks the matching radio and rebuilds the
 * options menu. Checking a radio scrolls to its page. The add menu item opens EventAddFragment
 * through SecondaryActivity.
 */
package com.galvinex.solat.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;

public class HijriCalendarFragment extends BaseSecondaryFragment {

    private RadioGroup mTitleGroup;


    /**
     * Both fields are set by the CalPagerAdapter constructor each time a new adapter is made.
     */
    private CalCalendarFragment mCalendarFragment;
    private CalEventFragment mCalEventFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hijri_calendar, container, false);
        initViews(root);
        return attachToSwipeBack(root);
    }

    private void initViews(View root) {
        final ViewPager viewPager = (ViewPager) root.findViewById(R.id.calendar_pager);
        viewPager.setAdapter(new CalPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to the calendar radio and every other page to the event radio.
                // onCheckedChanged maps back the same way.
                int id = (position == 0) ? R.id.cal_header_cal : R.id.cal_header_event;
                mTitleGroup.check(id);
                // Asks the activity to rebuild its options menu after each page change.
                _mActivity.invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // root is passed only for layout params. The group is not attached to it but handed to the
        // activity's title bar, which requires the host to be a SecondaryActivity.
        mTitleGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_calendar_header, (ViewGroup) root, false);
        mTitleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int pos = (checkedId == R.id.cal_header_cal) ? 0 : 1;
                viewPager.setCurrentItem(pos, true);
            }
        });

        ((SecondaryActivity) _mActivity).setTitleBarView(mTitleGroup);

    }

    @Override
    public int getMenuId() {
        return R.menu.cal_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;
        if (item.getItemId() == R.id.cal_add) {
            SecondaryActivity.start(getActivity(), EventAddFragment.class, null);
            r = true;
        } else {
            r = super.onOptionsItemSelected(item);
        }

        return r;
    }

    /**
     * Fixed two-page adapter. titles and fragments share index order, so position 0 is always the
     * calendar. titles is filled from getActivity while the adapter is constructed, so the
     * fragment must be attached by then.
     */
    class CalPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = new String[]{
                getActivity().getString(R.string.cal_calendar),
                getActivity().getString(R.string.cal_event)
        };

        private Fragment[] fragments;

        CalPagerAdapter(FragmentManager fm) {
            super(fm);
            // The fragments are created here and also stored in the outer fields.
            mCalendarFragment = new CalCalendarFragment();
            mCalEventFragment = new CalEventFragment();

            fragments = new Fragment[]{mCalendarFragment, mCalEventFragment};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

}
