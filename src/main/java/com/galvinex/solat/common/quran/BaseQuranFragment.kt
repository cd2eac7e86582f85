/*
 * Base fragment that lists Quran chapter titles in a ListView and leaves loading and tap handling
 * to subclasses. onCreateView builds the list and its inner adapter, then onViewCreated calls
 * loadData; titles appear once passed to mAdapter.setData. Each row shows the chapter number with
 * its title, the Arabic name, and a translation picked by the stored language. A tap hands the
 * current list and position to onQuranClick and reports the chapter title to analytics.
 */
package com.galvinex.solat.common.quran

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.galvinex.solat.AnalysticsHelper
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSearchableFragment
import com.galvinex.solat.storage.GeneralStorage

abstract class BaseQuranFragment : BaseSearchableFragment() {
    protected lateinit var mAdapter: QuranAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log("onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log("onCreateView")
        val contentView = inflater!!.inflate(R.layout.fragment_chapter, container, false)
        val listView = contentView.findViewById(R.id.quran_list) as ListView

        // A new adapter is made on each onCreateView, so the list stays empty until loadData runs
        // again from onViewCreated.
        mAdapter = QuranAdapter(activity)
        listView.adapter = mAdapter

        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                onQuranClick(mAdapter.getData(), view, position, 0)
                // Rows exist only when data is non-null, because getCount returns 0 for null, so a
                // tap always finds a list here.
                val title = mAdapter.getData()!![position]
                AnalysticsHelper.report(context, "QuranRead", "chapter", title.title)
            }
        return contentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
    }

    override fun showProgressBar() {
        // Skipped once the fragment is destroyed; otherwise the fragment's view must still exist
        // for the lookup.
        if (!isDestroyed)
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        if (!isDestroyed)
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun hideProgressBar(list: Collection<*>?) {
        // The bar is hidden only when the list has items; a null or empty list leaves it showing.
        if (!isDestroyed && !list.isNullOrEmpty())
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE
    }

    /**
     * Inner class, so rows can read the outer fragment's mGeneralStorage for the language.
     */
    inner class QuranAdapter(private val context: Context) : BaseAdapter() {
        private var data: List<IQuranTitle>? = null

        fun getData(): List<IQuranTitle>? = data

        /**
         * Replaces the list and redraws; passing null empties the list.
         */
        fun setData(data: List<IQuranTitle>?) {
            this.data = data
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return if (data == null) 0 else data!!.size
        }

        override fun getItem(position: Int): IQuranTitle {
            return data!![position]
        }

        /**
         * Every row reports id 0.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            // A recycled row already carries its ViewHolder in its tag, so view lookups run only
            // for newly inflated rows.
            val view = if (convertView == null) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.quran_item, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
                view
            } else {
                holder = convertView.tag as ViewHolder
                convertView
            }

            val title = getItem(position)
            // Chapter 2 with title T shows as "2.T".
            holder.latinTv.setText(title.chapter.toString() + "." + title.title)
            holder.arabicTv.setText(title.arabic)
            // The language is read for every row drawn, so a change shows on the next redraw;
            // englishTv holds whichever translation is chosen, and unknown codes fall back to
            // English.
            when (mGeneralStorage.lang) {
                GeneralStorage.Language.LANG_ENGLISH -> holder.englishTv.setText(title.english)
                GeneralStorage.Language.LANG_MALAY -> holder.englishTv.setText(title.malay)
                GeneralStorage.Language.LANG_INDONESIA -> holder.englishTv.setText(title.indonesian)
                else -> holder.englishTv.setText(title.english)
            }
            return view
        }

        inner class ViewHolder(contentView: View) {
            var latinTv: TextView =
                contentView.findViewById(R.id.quran_item_latin) as TextView
            var englishTv: TextView =
                contentView.findViewById(R.id.quran_item_english) as TextView
            var arabicTv: TextView =
                contentView.findViewById(R.id.quran_item_arabic) as TextView

        }
    }

    protected abstract fun loadData()

    /**
     * chapter receives the tapped row position, and verse receives 0 from the click handler.
     */
    protected abstract fun onQuranClick(list: List<IQuranTitle>?, view: View, chapter: Int, verse: Int)

}
