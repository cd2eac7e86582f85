/*
 * Shows up to SIZE news items from its arguments as rows built from the news feed's row layout,
 * and a tap on a row opens that item's detail. While its view exists the fragment is registered on
 * EventBus. A NewsHubEnableEvent that turns the hub off makes it post HubRemoveEvent, leaving the
 * removal to whoever listens for that.
 */
package com.galvinex.solat.home.hub

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.galvinex.solat.R
import com.galvinex.solat.newsfeed.NewsDetailActivity

import galvinex.com.news.components.Utils
import galvinex.com.news.entity.NewsItem

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The newest news on the home screen, one row each as in the news feed; a tap opens the detail.
 * Switching the hub off in the settings removes it.
 */
class NewsHubFragment : Fragment() {

    companion object {
        /**
         * With five items in the list, only the first three rows are shown.
         */
        const val SIZE = 3

        fun getInstance(list: ArrayList<NewsItem>?): NewsHubFragment {
            val fragment = NewsHubFragment()
            val args = Bundle()
            // The list goes into the arguments as a Serializable and is read back from there in
            // onCreateView; a null list gives an empty hub.
            args.putSerializable("news", list)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val hub = LinearLayout(context)
        hub.orientation = LinearLayout.VERTICAL
        @Suppress("UNCHECKED_CAST")
        val list = arguments?.getSerializable("news") as ArrayList<NewsItem>?
        list?.take(SIZE)?.forEach { item ->
            val row = inflater!!.inflate(R.layout.item_news_feed_norm, hub, false)
            row.findViewById<TextView>(R.id.feed_item_title).text = item.title
            row.findViewById<TextView>(R.id.feed_item_from).text = item.siteName
            row.findViewById<TextView>(R.id.feed_item_time).text = Utils.getDisplayTime(context, item.publicTime)
            row.findViewById<TextView>(R.id.feed_item_brief).text = item.brief
            row.setOnClickListener { NewsDetailActivity.start(context!!, item) }
            hub.addView(row)
        }
        // Registered here and unregistered in onDestroyView, so events reach it only while its
        // view exists.
        EventBus.getDefault().register(this)
        return hub
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onNewsHubEnable(event: NewsHubEnableEvent) {
        // An event that turns the hub on is ignored here.
        if (!event.enable) {
            EventBus.getDefault().post(HubRemoveEvent())
        }
    }
}
