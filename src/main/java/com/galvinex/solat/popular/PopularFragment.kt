/*
 * Hosts the popular chapters and popular verses as two swipeable tabs. On view creation it
 * attaches a pager adapter built on the child fragment manager, then passes the pager and the
 * title bar to BaseTabsCompat for the tab headers. The adapter serves fragments created together
 * with it, and takes page titles from a string array resource using the same position.
 */
package com.galvinex.solat.popular

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseComponentFragment
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.common.fragment.BaseTabsCompat

class PopularFragment : BaseComponentFragment() {
    /**
     * Assigned in onViewCreated, once the pager already has its adapter.
     */
    lateinit var compat: BaseTabsCompat

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_popular, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ViewPager>(R.id.popular_pager).adapter = QuranPagerAdapter(childFragmentManager)

        // setup title tabs
        compat = BaseTabsCompat(context, this.view!!.findViewById<ViewPager>(R.id.popular_pager), this.view!!.findViewById<RelativeLayout>(R.id.base_title_bar))
    }

    inner class QuranPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Array order sets tab order, and titles is read with the same index, so the string array
         * needs at least as many entries as there are fragments.
         */
        private val fragments = arrayOf<BaseSecondaryFragment>(PopularChapterFragment(), PopularAyatFragment())
        private val titles = activity.resources.getStringArray(R.array.popular_titles)

        override fun getItem(pos: Int): Fragment {
            log("getItem")
            // Returns the instance created with this adapter, not a new fragment on each call.
            return fragments[pos]
        }

        override fun getCount(): Int {
            log("getCount: " + fragments.size)
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
