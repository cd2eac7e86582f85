/*
 * Base fragment showing a ViewPager filled by a subclass's FragmentPagerAdapter. Its tab row is
 * built by BaseTabsCompat inside the hosting SecondaryActivity's title bar. The tab helper is
 * created along with the view, and each time the fragment resumes, the full tab row is shown
 * again.
 */
package com.galvinex.solat.common.fragment

import android.os.Bundle
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galvinex.solat.R
import com.galvinex.solat.common.secondary.SecondaryActivity

abstract class BaseTabsFragment : BaseSecondaryFragment() {
    /**
     * Set in initViews, so calling hideUnselectedTab or resuming before onCreateView throws.
     */
    lateinit var compat: BaseTabsCompat

    abstract fun getAdapter(): FragmentPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater!!.inflate(R.layout.fragment_base_tabs, container, false)
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        val mViewPager = view.findViewById(R.id.pager) as ViewPager

        val adapter = getAdapter()
        // The adapter must be set before BaseTabsCompat is built, because its constructor reads
        // the page count and titles.
        mViewPager.adapter = adapter
        // The host activity must be a SecondaryActivity, or this cast fails.
        val titleBar = (_mActivity as SecondaryActivity).titleBar

        compat = BaseTabsCompat(context, mViewPager, titleBar)
    }

    fun hideUnselectedTab() {
        compat.hideUnselectedTab()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        compat.showTabs()
    }

}
