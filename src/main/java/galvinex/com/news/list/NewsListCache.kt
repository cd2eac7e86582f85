/*
 * Keeps one process-wide NewsListCache holding the latest list of news items for each channel,
 * keyed by the channelId of the list's first item. getPrevious and getNext look an item up in its
 * channel's list and walk one step back or forward. They skip ads and YouTube-type items
 * recursively and return a new NewsItem built from the neighbour.
 */
package galvinex.com.news.list

import android.util.SparseArray
import galvinex.com.news.entity.NewsItem

class NewsListCache {
    private val map = SparseArray<ArrayList<NewsItem>>()
    fun push(list: List<NewsItem>?) {
        if (!list.isNullOrEmpty()) {
            // Only the first item's channel is read, and the whole list is filed under it,
            // replacing any earlier list for that channel.
            val channel = list[0].channelId
            map.put(channel, list as ArrayList<NewsItem>)
        }
    }

    fun getPrevious(newsItem: NewsItem): NewsItem? {
        val channel = newsItem.channelId
        val list = map.get(channel)
        if (!list.isNullOrEmpty()) {
            // indexOf uses equals. An item not in the list gives -1, so p is -2 and null is
            // returned.
            val p = list.indexOf(newsItem) - 1
            if (p >= 0) {
                val previous = list[p]
                // A skipped neighbour becomes the new starting point, so the walk continues until
                // a showable item or the list edge is reached.
                return if (shouldSkip(previous)) {
                    getPrevious(previous)
                } else {
                    NewsItem(previous)
                }
            }
        }
        return null
    }

    fun getNext(newsItem: NewsItem): NewsItem? {
        val channel = newsItem.channelId
        val list = map.get(channel)
        if (!list.isNullOrEmpty()) {
            val p = list.indexOf(newsItem)
            // The item must be present and not last; otherwise null is returned.
            if (p >= 0 && p + 1 < list.size) {
                val next = list[p + 1]
                return if (shouldSkip(next)) {
                    getNext(next)
                } else {
                    NewsItem(next)
                }
            }
        }
        return null
    }

    private fun shouldSkip(newsItem: NewsItem): Boolean {
        return newsItem.isAd || newsItem.newsDetailType == NewsItem.NewsType.NEWS_TYPE_YOUTUBE
    }

    companion object {
        private var cache: NewsListCache? = null
        /**
         * The instance is created on the first call and reused afterwards.
         */
        fun getInstance(): NewsListCache {
            if (cache == null) {
                cache = NewsListCache()
            }
            return cache!!
        }
    }

}
