/*
 * Builds a row of radio-button tabs from a ViewPager adapter's page titles and keeps pager and
 * tabs in step both ways. The constructor inflates a RadioGroup and adds one button per page, with
 * each button's id set to its page index. Its listeners make a page change check the matching
 * button, and a checked button scroll the pager. The group is then placed in the given parent,
 * replacing any group tagged there before. hideUnselectedTab later collapses the row to the
 * current tab, and showTabs restores it.
 */
package com.galvinex.solat.common.fragment

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import com.galvinex.solat.R

class BaseTabsCompat(val context: Context, val mViewPager: ViewPager, val parent: ViewGroup) {
    val TAG: String = "PopularFragment"

    val mTitleGroup: RadioGroup

    init {
        // The adapter is read once, so the pager must already have one, and the tab count is fixed
        // at construction.
        val adapter = mViewPager.getAdapter()
        val inflater = LayoutInflater.from(context)

        mTitleGroup =
            inflater.inflate(R.layout.layout_quran_header, parent, false) as RadioGroup

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Button ids equal page indices, so the position can be checked directly.
                mTitleGroup.check(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })


        Log.d(TAG, "count: " + adapter.getCount())
        for (i in 0..<adapter.getCount()) {
            val rbtn =
                inflater.inflate(R.layout.layout_quran_tab, mTitleGroup, false) as RadioButton
            if (i == 0) {
                // The first button is checked before the change listener is attached, so this
                // initial check does not move the pager.
                rbtn.isChecked = true
            }
            rbtn.setText(adapter.getPageTitle(i))
            // This id is what both listeners use to map between buttons and pages; for example,
            // page 2 gets button id 2.
            rbtn.setId(i)
            mTitleGroup.addView(rbtn)
        }
        mTitleGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // clearCheck reports an id of -1, and this range test ignores it, so the pager
                // keeps its page.
                if (checkedId < adapter.count && checkedId >= 0) {
                    mViewPager.setCurrentItem(checkedId, true)
                }
            }
        })

        // A tab group left by an earlier view of the screen is replaced, not joined by this one.
        parent.removeView(parent.findViewWithTag<View>(R.layout.layout_quran_header))
        // The tag lets the next instance built on this parent find and remove this group.
        mTitleGroup.tag = R.layout.layout_quran_header
        parent.addView(mTitleGroup)
    }

    /**
     * Hides every tab but the checked one, then clears the check; if nothing was checked, the id
     * is -1 and every tab is hidden.
     */
    fun hideUnselectedTab() {
        val checkedId = mTitleGroup.checkedRadioButtonId
        val count = mTitleGroup.childCount

        for (i in 0..<count) {
            val child = mTitleGroup.getChildAt(i)

            if (child.id != checkedId) {
                child.visibility = View.GONE
            }
        }
        mTitleGroup.clearCheck()
    }

    /**
     * Makes every tab visible and re-checks the pager's current page, restoring the selection that
     * hideUnselectedTab cleared.
     */
    fun showTabs() {
        val count = mTitleGroup.childCount
        for (i in 0..<count) {
            val child = mTitleGroup.getChildAt(i)
            if (child.visibility != View.VISIBLE) {
                child.visibility = View.VISIBLE
            }
            mTitleGroup.check(mViewPager.currentItem)
        }
    }
}
