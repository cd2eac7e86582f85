/*
 * Hosts one news item's detail screen inside a SecondaryActivity. start picks the detail fragment
 * class from the item's detail type and opens this activity with that class and the item's
 * arguments; YouTube items open the full-screen player instead. On creation the activity reads the
 * item back to remember whether a push opened it and to theme image items. It also gives normal
 * detail fragments a click listener that leads back into start. onDestroy uses the remembered push
 * flag to decide what to open once the screen is finished.
 */
package com.galvinex.solat.newsfeed

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.galvinex.solat.MainActivity
import com.galvinex.solat.R
import com.galvinex.solat.account.LoginActivity
import com.galvinex.solat.common.secondary.SecondaryActivity
import com.galvinex.solat.storage.GeneralStorage

import galvinex.com.news.detail.BaseNewsDetailFragment
import galvinex.com.news.detail.impl.ImageNewsDetailFragment
import galvinex.com.news.detail.impl.NormalNewsDetailFragment
import galvinex.com.news.detail.impl.OnNewsClickListener
import galvinex.com.news.detail.impl.VideoNewsDetailFragment
import galvinex.com.news.detail.impl.WebNewsDetailFragment
import galvinex.com.news.detail.youtube.FullscreenYoutubeActivity
import galvinex.com.news.entity.NewsItem
import galvinex.com.news.entity.NewsItem.NewsType

import me.yokeyword.fragmentation.SupportFragment

class NewsDetailActivity : SecondaryActivity() {
    /**
     * Set once in onCreate from the item's isFromPush, false when the extra is missing; only
     * onDestroy reads it.
     */
    private var fromPush = false

    override fun onResume() {
        super.onResume()
        log("resume")
    }

    override fun onPause() {
        super.onPause()
        log("pause")
    }

    companion object {
        fun start(context: Context, newsItem: NewsItem) {
            val extra = BaseNewsDetailFragment.getArgs(newsItem)
            // A NEWS_TYPE_IMAGE item gets ImageNewsDetailFragment; any type not listed falls back
            // to the normal fragment.
            val cls = when (newsItem.newsDetailType) {
                NewsType.NEWS_TYPE_COMMON -> NormalNewsDetailFragment::class.java
                NewsType.NEWS_TYPE_IMAGE -> ImageNewsDetailFragment::class.java
                NewsType.NEWS_TYPE_VIDEO -> VideoNewsDetailFragment::class.java
                NewsType.NEWS_TYPE_YOUTUBE -> {
                    FullscreenYoutubeActivity.start(context, 0, newsItem, false)
                    // Returning here means no NewsDetailActivity is started for YouTube items.
                    return
                }
                NewsType.NEWS_TYPE_WEB -> WebNewsDetailFragment::class.java
                else -> NormalNewsDetailFragment::class.java
            }

            SecondaryActivity.start(context, NewsDetailActivity::class.java, cls, extra)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra may be absent, hence the nullable cast; every later use handles a null item.
        val newsItem = intent.getSerializableExtra("news_item") as NewsItem?
        fromPush = newsItem?.isFromPush ?: false
        // Reads the base class's mFragment once; when it is not a NormalNewsDetailFragment,
        // setOnClickEvent leaves it alone.
        val fragment = mFragment
        setupTheme(newsItem)
        setOnClickEvent(fragment)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen opened from a push has no app screen behind it. Closing it opens the login
        // guide on first run, otherwise the news tab; a screen the system recreates opens neither.
        if (fromPush && isFinishing) {
            with(GeneralStorage(this)) {
                if (isFirstTime()) {
                    startActivity(Intent(this@NewsDetailActivity, LoginActivity::class.java).putExtra("isInGuide", true))
                } else {
                    MainActivity.start(this@NewsDetailActivity, R.id.main_tab_news)
                }
            }
        }
    }

    /**
     * Only normal detail fragments get the listener, and a click opens a further detail screen on
     * top of this one via start.
     */
    private fun setOnClickEvent(fragment: SupportFragment?) {
        if (fragment is NormalNewsDetailFragment) {
            fragment.setOnNewsClickListener(object : OnNewsClickListener {
                override fun onNewsClick(item: NewsItem) {
                    start(this@NewsDetailActivity, item)
                }
            })
        }
    }

    override fun onFragmentAdded(fragment: SupportFragment?) {
        super.onFragmentAdded(fragment)
        setOnClickEvent(fragment)
        // Makes Android rebuild the options menu so it reflects the newly added fragment.
        invalidateOptionsMenu()
    }

    private fun setupTheme(newsItem: NewsItem?) {
        when {
            // The theme checks the item's type field, while start chooses by newsDetailType; only
            // image items get the overlaid toolbar.
            newsItem?.type == NewsType.NEWS_TYPE_IMAGE -> {
                setToolbarOverlay()

                // Window.statusBarColor exists from API 21, so older devices keep their default
                // status bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = resources.getColor(R.color.black)
                }

            }
        }
    }
}
