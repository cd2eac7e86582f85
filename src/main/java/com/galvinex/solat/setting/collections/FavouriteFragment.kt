/*
 * Shows every row marked favourite from the Quran, doa and prayer tables in one list under sticky
 * section headers, and opens a detail screen when a row is tapped. loadData queries the three
 * tables and joins the results in a fixed order. It then gives the adapter a count array and a
 * name array in that same order, and the adapter derives headers, section indexes and section
 * start rows from those counts alone. While its view exists, the fragment listens on the default
 * EventBus and reloads everything on each FavouriteEvent. The per-type lists are kept so that a
 * tapped row can be found by aaId.
 */
package com.galvinex.solat.setting.collections

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView

import com.activeandroid.Model
import com.activeandroid.query.Select
import com.galvinex.solat.R
import com.galvinex.solat.common.entity.Favouritable
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.common.secondary.SecondaryActivity
import com.galvinex.solat.database.QuranDAO
import com.galvinex.solat.doa.DoaDetailFragment
import com.galvinex.solat.doa.entity.DoaItem
import com.galvinex.solat.juz.entity.JuzTitleItem
import com.galvinex.solat.prayer.PrayerDetailFragment
import com.galvinex.solat.prayer.PrayerItem
import com.galvinex.solat.quran.entity.QuranItem
import com.galvinex.solat.quran.entity.QuranTitleItem

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter
import se.emilsjolander.stickylistheaders.StickyListHeadersListView

class FavouriteFragment : BaseSecondaryFragment() {
    private var mAdapter: FavAdapter? = null
    /**
     * These are the last loaded per-type lists; the click handler looks indexes up in them, so
     * they must match the rows the adapter shows.
     */
    private var mQurans: List<QuranItem>? = null
    private var mDoas: List<DoaItem>? = null
    private var mPrayers: List<PrayerItem>? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with unregister in onDestroyView so that each created view registers once;
        // greenrobot EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
        (activity as SecondaryActivity).setTitle(R.string.favourite)
        return inflater?.inflate(R.layout.fragment_favourite, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the posting thread, the default mode, and rebuilds the whole list rather than
     * patching it, so rows and section counts stay consistent.
     */
    @Subscribe
    fun onFavouriteEvent(event: FavouriteEvent) {
        loadData()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before loadData below, otherwise that first load cannot reach it.
        mAdapter = FavAdapter(activity)
        getView().findViewById<StickyListHeadersListView>(R.id.fav_list).setEmptyView(view?.findViewById<View>(R.id.empty_view))
        getView().findViewById<StickyListHeadersListView>(R.id.fav_list).setAdapter(mAdapter)
        getView().findViewById<StickyListHeadersListView>(R.id.fav_list).setOnItemClickListener { parent, view, position, l ->
            val item = mAdapter!!.getItem(position)
            // Juz rows share the Quran list because loadData only queries QuranItem. An id that is
            // not in the list yields an index equal to the list size.
            when (item.type) {
                Favouritable.TYPE_QURAN, Favouritable.TYPE_JUZ -> {
                    val index = getIndexIn(mQurans, item.aaId)
                    _mActivity.start(DoaDetailFragment.getNewInstance(mQurans, index))
                }
                Favouritable.TYPE_PRAYER -> {
                    val index = getIndexIn(mPrayers, item.aaId)
                    _mActivity.start(PrayerDetailFragment.getNewInstance(mPrayers, index))
                }
                Favouritable.TYPE_DOA -> {
                    val index = getIndexIn(mDoas, item.aaId)
                    _mActivity.start(DoaDetailFragment.getNewInstance(mDoas, index))
                }

            }
        }
        loadData()
    }

    // -1 when there is no list; the list size when the id is not found
    private fun getIndexIn(list: List<Model>?, id: Long): Int {
        if (list == null) return -1
        var index = 0
        for (q in list) {
            if (q.aaId == id) break
            ++index
        }
        return index
    }

    private fun loadJuzs(): List<JuzTitleItem> {
        return QuranDAO().getJuzs()!!
    }

    private fun loadQurans(): List<QuranTitleItem> {
        return QuranDAO().getQurans()!!
    }

    private fun loadDoas(doaTypeId: Long): List<DoaItem> {
        return QuranDAO().getDoas(doaTypeId)
    }

    private fun loadPrayers(): List<PrayerItem> {
        return QuranDAO().getPrayers()
    }

    private fun loadData() {
        // Slots 0 to 2 hold the row counts for QURAN, DOA and PRAYER; the append order below must
        // match this order and the names array.
        val sizes = IntArray(3)
        val data = ArrayList<Favouritable>()
        val quranList = Select().from(QuranItem::class.java).where("favourite = 1").execute<QuranItem>()
        sizes[0] = quranList?.size ?: 0
        data.addAll(quranList)
        val doaList = Select().from(DoaItem::class.java).where("favourite = 1").execute<DoaItem>()
        sizes[1] = doaList?.size ?: 0
        data.addAll(doaList)
        val prayerList = Select().from(PrayerItem::class.java).where("favourite = 1").execute<PrayerItem>()
        sizes[2] = prayerList?.size ?: 0
        data.addAll(prayerList)
        mQurans = quranList
        mDoas = doaList
        mPrayers = prayerList
        // Example: counts [2, 0, 3] put rows 0-1 under QURAN and rows 2-4 under PRAYER, and no DOA
        // header is shown.
        val names = arrayOf("QURAN", "DOA", "PRAYER")
        // Does nothing when called before onViewCreated creates the adapter, though the per-type
        // lists above are still replaced.
        mAdapter?.setData(data, sizes, names)
    }

    inner class FavAdapter(private val context: Context) : BaseAdapter(), StickyListHeadersAdapter, SectionIndexer {
        private var mData: MutableList<Favouritable>? = null

        private var sizes: IntArray? = null
        private var names: Array<String>? = null

        /**
         * Replaces rows, counts and names together; the counts must add up to the row count,
         * because headers and sections are computed from them.
         */
        fun setData(data: MutableList<Favouritable>, sizes: IntArray, names: Array<String>) {
            this.mData = data
            this.sizes = sizes
            this.names = names
            notifyDataSetChanged()
        }

        fun add(item: Favouritable) {
            if (mData == null) {
                mData = ArrayList()
            }
            mData?.add(item)
            notifyDataSetChanged()
        }

        /**
         * The QuranItem branch only logs ids; the removal itself relies on the list's equals-based
         * remove.
         */
        fun remove(item: Favouritable) {
            if (item is QuranItem) {
                log("remove: ${item.aaId}, ${item.chapter}:${item.verse}")
                mData?.forEach {
                    if (it is QuranItem) {
                        log("all: ${it.aaId}, ${it.chapter}:${it.verse}")
                    }
                }
            }
            mData?.remove(item)
            notifyDataSetChanged()
        }

        override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_fav_group, parent, false)
            }
            (convertView as TextView).text = names!![getIndex(position)]
            return convertView
        }

        // Section (header) index that the given list position falls into
        private fun getIndex(position: Int): Int {
            var start = 0
            var index = 0
            for (i in 0..sizes!!.size - 1) {
                if (sizes!![i] != 0) {
                    start += sizes!![i]
                    if (position < start) {
                        index = i
                        break
                    }
                }
            }
            return index
        }

        /**
         * Sticky headers are grouped by equal ids on adjacent rows, so the section index serves as
         * the header id.
         */
        override fun getHeaderId(position: Int): Long {
            return getIndex(position).toLong()
        }

        override fun getCount(): Int {
            return if (mData != null) mData!!.size else 0
        }

        override fun getItem(i: Int): Favouritable {
            return mData!![i]
        }

        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {
            var layout = convertView
            val holder: ViewHolder

            if (layout == null) {
                layout = LayoutInflater.from(context).inflate(R.layout.doa_secondary_item, viewGroup, false)
                holder = ViewHolder(layout)
                layout!!.tag = holder
            } else {
                holder = layout.tag as ViewHolder
            }

            // Numbering runs on across all sections and does not restart under each header.
            holder.indexTv.text = "" + (i + 1) + "."
            holder.titleTv.text = getItem(i).getTitle(mGeneralStorage.lang)
            return layout
        }

        override fun getSections(): Array<String>? {
            return names
        }

        /**
         * A section's start row is the sum of the sizes before it; with [2, 0, 3], sections 1 and
         * 2 both start at row 2.
         */
        override fun getPositionForSection(i: Int): Int {
            var position = 0
            for (y in 0 until i) {
                position += sizes!![y]
            }
            return position
        }

        override fun getSectionForPosition(i: Int): Int {
            return getIndex(i)
        }

        /**
         * Stored in the row's tag so that recycled rows skip the view lookups.
         */
        internal inner class ViewHolder(view: View) {
            var indexTv: TextView = view.findViewById<View>(R.id.doa_item_index) as TextView
            var titleTv: TextView = view.findViewById<View>(R.id.doa_item_title) as TextView

        }
    }

}
