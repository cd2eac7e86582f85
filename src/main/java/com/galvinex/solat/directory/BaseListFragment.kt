/*
 * Shows a RecyclerView of BaseListItem entries passed in through the fragment arguments and keeps
 * it in step with favourite changes. getArgs packs the list under the key data, onCreateView reads
 * it back into the adapter and registers for EventBus, and onDestroyView unregisters. A
 * FavouriteChangeEvent appends or removes a row through the adapter's set, and tapping a row opens
 * DirectoryDetailFragment in SecondaryActivity.
 */
package com.galvinex.solat.directory

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.common.secondary.SecondaryActivity
import com.galvinex.solat.directory.entity.common.DirectoryEntry

import java.io.Serializable
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BaseListFragment : BaseSecondaryFragment() {
    lateinit var mAdapter: BaseListAdapter

    class BaseListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.title)
        val subTv: TextView = itemView.findViewById(R.id.sub)

        fun bindData(item: BaseListItem?) {
            titleTv.text = item?.getTitle()
            subTv.text = item?.getSub()
            // The listener is set again on every bind because holders are recycled across
            // positions; the cast means tapping an item that is not a DirectoryEntry throws.
            itemView.setOnClickListener {
                SecondaryActivity.start(it.context, DirectoryDetailFragment::class.java, DirectoryDetailFragment().getArgs(item as DirectoryEntry))
            }
        }
    }

    inner class BaseListAdapter(val mData: ArrayList<BaseListItem>?) : RecyclerView.Adapter<BaseListViewHolder>() {

        override fun getItemCount() = mData?.size ?: 0

        override fun onBindViewHolder(holder: BaseListViewHolder?, position: Int) {
            val item = mData?.get(position)
            holder?.bindData(item)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseListViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_base_list, parent, false)
            return BaseListViewHolder(view)
        }

        // Favourited entries are appended; unfavourited ones are removed by matching id.
        fun set(item: DirectoryEntry?) {
            log("set: ${item?.name}, ${item?.getStringId()}")
            if (item?.isFavourite == true) {
                // There is no duplicate check, so an entry already shown is appended again.
                item?.let { mData?.add(it) }
                notifyDataSetChanged()
            } else {
                var index = 0
                mData?.forEach {
                    log("have: ${it.getTitle()}, ${it.getStringId()}")
                    if (it.getStringId() == item?.getStringId()) {
                        log("found")
                        mData.removeAt(index)
                        notifyItemRemoved(index)
                        // Returning straight after removeAt ends the loop, since stepping the
                        // iterator on after the list changed would throw
                        // ConcurrentModificationException. With ids a, b, c and item b, index 1 is
                        // removed.
                        return
                    }
                    index++
                }
            }
        }
    }

    fun getArgs(list: ArrayList<out BaseListItem>?): Bundle {
        val arg = Bundle()
        arg.putSerializable("data", list as Serializable)
        return arg
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments give a null list, which the adapter shows as zero rows.
        mAdapter = BaseListAdapter(arguments?.getSerializable("data") as ArrayList<BaseListItem>?)

        // Registration comes after the adapter assignment, so an event delivered from here on
        // never meets an uninitialised mAdapter.
        EventBus.getDefault().register(this)

        return inflater?.inflate(R.layout.fragment_base_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        getView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        getView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    @Subscribe
    fun onFavouriteChanged(event: FavouriteChangeEvent?) {
        // A null event reaches set as null, takes the removal branch and matches no row.
        mAdapter.set(event?.item)
    }
}
