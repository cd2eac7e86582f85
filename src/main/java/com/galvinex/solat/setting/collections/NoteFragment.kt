/*
 * Shows the Quran verses that carry a note as a list, and keeps that list in step with note edits
 * announced on the EventBus. onCreateView registers the fragment for events and onDestroyView
 * unregisters it, so edits are handled only while the view exists. onViewCreated builds the
 * adapter before loadData fills it from QuranDAO. Each row is titled from the matching entry in
 * mTitleData, and tapping a row opens DoaDetailFragment with the whole note list.
 */
package com.galvinex.solat.setting.collections

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.activeandroid.Model
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.common.secondary.SecondaryActivity
import com.galvinex.solat.database.QuranDAO
import com.galvinex.solat.doa.DoaDetailFragment
import com.galvinex.solat.quran.entity.QuranItem
import com.galvinex.solat.quran.entity.QuranTitleItem

import kotlinx.android.synthetic.main.fragment_notes.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NoteFragment : BaseSecondaryFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().register(this)
        (activity as SecondaryActivity).setTitle(R.string.note)
        return inflater?.inflate(R.layout.fragment_notes, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onNoteChangeEvent(event: NoteChangeEvent) {
        // Only QuranItem events change the list; any other item type is ignored.
        event.item.let { item ->
            if (item is QuranItem) {
                // An empty note drops the verse from the list. Any other note appends it unless it
                // is already shown.
                when (item.note) {
                    "" -> mAdapter.remove(item)
                    else -> if (mAdapter.data?.contains(item) != true) mAdapter.add(item)
                }
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before loadData runs, because loadData assigns mAdapter.data.
        mAdapter = NoteAdapter(activity)
        note_list.setEmptyView(view?.findViewById(R.id.empty_view))
        note_list?.adapter = mAdapter
        note_list.setOnItemClickListener { adapterView, view, pos, id ->
            val item = mAdapter.getItem(pos)
            // jump to doa details
            val index = getIndexIn(mAdapter.data, item.aaId)
            // getIndexIn returns the list size when the id is missing, so the size check rejects
            // that case: with 3 notes and no match, index is 3 and 3 < 3 fails.
            if (index >= 0) {
                if (index < (mAdapter.data?.size ?: 0))
                    _mActivity.start(DoaDetailFragment.getNewInstance(mAdapter.data, index))
            }
        }
        loadData()
    }

    /**
     * Filled by loadData and read by getView to find each verse's surah title.
     */
    lateinit var mTitleData: List<QuranTitleItem>

    // Returns the position of the id, or the list size when it is not found
    private fun getIndexIn(list: List<Model>?, id: Long): Int {
        // Returns the first element whose aaId matches. With ids [5, 9, 12], looking up 9 gives 1;
        // a null list gives 0.
        var position = 0
        log("get index: $id")
        list?.forEach {
            log("looking for: ${it.aaId}")
            if (it.aaId == id) {
                log("got: $position")
                return position
            }
            position++
        }
        return position
    }

    private fun loadData() {
        val quranDAO = QuranDAO()
        // A null result becomes an empty list, so every title lookup in getView falls back to the
        // verse's own text.
        mTitleData = quranDAO.getQurans() ?: ArrayList()
        mAdapter.data = quranDAO.getNotes() as ArrayList<QuranItem>?
    }

    lateinit var mAdapter: NoteAdapter
    inner class NoteAdapter(private val context: Context): BaseAdapter() {
        private var _data : ArrayList<QuranItem>? = null
        var data: ArrayList<QuranItem>?
            set(value) {
                _data = value
                notifyDataSetChanged()
            }
            get() = _data

        /**
         * Null data shows as zero rows, so the empty view appears.
         */
        override fun getCount(): Int = _data?.size?:0

        fun add(item: QuranItem) {
            // Assigning through the setter creates the backing list before the first add.
            if (_data == null) {
                data = ArrayList()
            }
            _data?.add(item)
            notifyDataSetChanged()
        }
        /**
         * Removes the first element equal to item; if there is no match the list is unchanged, but
         * the view is still refreshed.
         */
        fun remove(item: QuranItem) {
            if (_data != null) {
                _data?.remove(item)
            }
            notifyDataSetChanged()
        }

        /**
         * The ListView asks only for positions below getCount, which is 0 while _data is null.
         */
        override fun getItem(position: Int): QuranItem = _data!![position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var view: View? = view
            val holder: ViewHolder
            // A new row view is inflated only when none is recycled, and its ViewHolder is stored
            // in the tag for later reuse.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.note_item, parent, false)
                holder = ViewHolder(view)
                view!!.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            // belongToQuran is matched against the title items' aaId. On a match the row shows the
            // surah titles; otherwise it shows the verse's own romaji and Arabic text.
            getItem(position).let { item ->
                getIndexIn(mTitleData, item.belongToQuran).let { i ->
                    if (i >= 0 && i < mTitleData.count()) {
                        val qd = mTitleData[i]
                        holder.titleTv.text = qd.romajiTitleText
                        holder.arabicTv.setText(qd.arabicTitleText)
                    } else {

                        holder.titleTv.text = item.romajiText
                        holder.arabicTv.text = item.arabicText
                    }
                    // Rows are numbered from 1.
                    holder.indexTv.text = "${position+1}"
                    holder.subTv.text = getString(R.string.verse_single, item.verse)
                }
            }

            return view!!
        }

        inner class ViewHolder(view: View) {
            var indexTv: TextView = view.findViewById(R.id.note_item_index) as TextView
            var titleTv: TextView = view.findViewById(R.id.note_item_title) as TextView
            var subTv: TextView = view.findViewById(R.id.note_item_sub) as TextView
            var arabicTv: TextView = view.findViewById(R.id.note_item_arabic) as TextView
        }
    }
}
