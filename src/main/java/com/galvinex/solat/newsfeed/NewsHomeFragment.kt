package com.galvinex.solat.newsfeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseComponentFragment

import galvinex.com.news.detail.impl.OnNewsClickListener
import galvinex.com.news.entity.NewsItem
import galvinex.com.news.list.NewsFeedFragment

class NewsHomeFragment : BaseComponentFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null inflater yields no view.
        return inflater?.inflate(R.layout.fragment_news_home, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The feed is this fragment's child: a recreated view gets the feed it had, given its
        // listener again, and a new one only the first time.
        val fragment = childFragmentManager.findFragmentById(R.id.place_holder) as? NewsFeedFragment ?: NewsFeedFragment()
        fragment.onNewsClickListener = object : OnNewsClickListener {
            override fun onNewsClick(item: NewsItem) {
                // The detail type of each clicked item decides which screen opens.
                NewsDetailActivity.start(context, item)
            }
        }
        if (!fragment.isAdded) childFragmentManager
                .beginTransaction()
                .add(R.id.place_holder, fragment)
                .commit()
    }
}
