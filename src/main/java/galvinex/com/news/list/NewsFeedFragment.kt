/*
 * Shows the news feed for the current language in a RecyclerView with swipe-to-refresh and
 * load-more paging. On view creation it reads the language, builds the adapter, and first tries
 * rows stored earlier with ActiveAndroid; it asks the network only when none are stored. Network
 * pages are saved to the database before display. A request with time 0 replaces the list through
 * arrangeNews, which puts one featured item first. Any other time is the publicTime cursor of the
 * last row, and that page is appended. Every asynchronous callback checks isDestroyed before
 * touching views.
 */
package galvinex.com.news.list

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.activeandroid.query.Select
import com.android.volley.Response
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.divider.VerticalDividerItemDecoration
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import galvinex.com.news.R
import galvinex.com.news.SettingManager
import galvinex.com.news.ads.AdsManager
import com.galvinex.solat.common.fragment.BaseFragment
import galvinex.com.news.components.NewsProvider
import galvinex.com.news.components.StringUtils
import galvinex.com.news.detail.impl.OnNewsClickListener
import galvinex.com.news.entity.NewsItem
import galvinex.com.news.entity.NewsListRspWrap
import java.util.ArrayList
import java.util.Collections
import java.util.Random

class NewsFeedFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    lateinit var mAdapter: NewsFeedAdapter
    var onNewsClickListener: OnNewsClickListener? = null
    /**
     * The language string. It filters the database queries, is sent with each request, and is
     * stamped onto every saved item.
     */
    lateinit var source: String

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before initView and loadData, since both the queries and the requests read
        // it.
        source = SettingManager.getInstance(context).stringLang
        initView()
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_news, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mAdapter.onDestroy()
    }

    private fun initView() {
        // The loading overlay stays up until the first onNewsLoaded hides it.
        view!!.findViewById<RelativeLayout>(R.id.loadingLyt).visibility = View.VISIBLE
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLyt).setOnRefreshListener { onRefreshRequested() }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(VerticalDividerItemDecoration.Builder(context).size(1).build())
        mAdapter = NewsFeedAdapter(context!!, ArrayList())
        mAdapter.setOnLoadMoreListener(this)
        mAdapter.setEnableLoadMore(true)
        mAdapter.setLoadMoreView(SimpleLoadMoreView())
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val newsItem = mAdapter.data?.get(position)
                // Rows with isAd true are ignored here, and a null isAd counts as not an ad. An
                // advertorial click is reported before the item is handed to the listener.
                if (newsItem?.isAd != true) {
                    if (newsItem?.isAdvertorial == true)
                        NewsProvider().callbackOnAdActivity(NewsProvider.ACTIVITY_CLICK, newsItem!!, AdsManager.AD_TYPE_LIST)
                    onNewsClickListener?.onNewsClick(newsItem)
                }
            }
        })
        ListViewItemDetachHelper.register(view!!.findViewById<RecyclerView>(R.id.recyclerView), mAdapter)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun onNewsLoaded(getLatest: Boolean, list: MutableList<NewsItem>?, tjList: List<NewsItem>?) {
        if (!isDestroyed) {
            view!!.findViewById<RelativeLayout>(R.id.loadingLyt).visibility = View.GONE
            if (getLatest) {
                // A fresh load replaces the data with the arranged list. A later page is appended
                // after the current last row.
                mAdapter.setNewData(arrangeNews(list, tjList))
            } else mAdapter.addData(if (getLatest) 0 else mAdapter.data?.size
                    ?: 0, list)
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun loadData() {
        // defaultNews is the newest featured (isTj = 1) item for the language. localNews is up to
        // 20 non-featured items, newest first.
        val defaultNews = Select().from(NewsItem::class.java).where("lang = ? and isTj = 1", source).orderBy("publicTime DESC").executeSingle<NewsItem>()
        val localNews = Select().from(NewsItem::class.java).where("lang = ? and isTj = 0", source).orderBy("publicTime DESC").limit(20).execute<NewsItem>()
        val tjList = arrayListOf<NewsItem>().apply {
            (defaultNews)?.let { add(it) }
        }
        // Stored rows are shown without a request. With none stored, the network is asked for the
        // newest page.
        if (localNews != null && localNews.size != 0) {
            onNewsLoaded(true, localNews, tjList)
        } else {
            loadDataForTheFirstTime()
        }
    }

    /**
     * Mutates and returns the given list. Each tj item is inserted at index 0 in turn, so tjList
     * [A, B] yields B, A, then the rest. With no tj items, an item with a headImg is marked isTj
     * and swapped to the front. For example, [x (no image), y (image), z] becomes [y, x, z] when
     * the random search fails.
     */
    private fun arrangeNews(list: MutableList<NewsItem>?, tjList: List<NewsItem>?): List<NewsItem> {
        if (list == null) return mutableListOf()
        var hasImageNewsFound = false
        tjList?.forEach {
            if (!hasImageNewsFound)
                hasImageNewsFound = true
            list.add(0, it)
        }
        if (!hasImageNewsFound) {
            var index = getRandomImageNews(list)
            if (index < 0) {
                index = getFirstImageNews(list)
                // index equals list.size when no item has an image
                log("found image on first: ${list.getOrNull(index)?.title}")
            } else {
                log("found image on random: ${list[index].title}")
            }
            if (index in 0..(list.size - 1)) {
                list[index].isTj = true
                Collections.swap(list, index, 0)
            }
        }
        return list
    }

    /**
     * Counts the items before the first one with a non-empty headImg. That count is the first
     * image item's index, for example 2 for [none, none, image], or list.size when no item has an
     * image.
     */
    private fun getFirstImageNews(list: List<NewsItem>): Int {
        val badList = arrayListOf<NewsItem>()
        for (news in list) {
            if (!StringUtils.isEmpty(news.headImg)) {
                break
            }
            badList.add(news)
        }
        return badList.size
    }

    /**
     * Tries up to ten random positions and returns the first whose headImg is non-empty. Positions
     * may repeat, so an image item can be missed, and -1 is returned after ten misses or for an
     * empty list.
     */
    private fun getRandomImageNews(list: List<NewsItem>): Int {
        if (list.isEmpty()) return -1
        var trial = 0
        var index: Int
        while (trial++ < 10) {
            index = Math.abs(Random().nextInt()) % list.size
            if (StringUtils.isEmpty(list[index].headImg)) {
            } else return index
        }
        return -1
    }

    private fun loadDataForTheFirstTime() = loadData(0)

    /**
     * Time 0 requests the newest page. Otherwise time is the publicTime of the last shown row,
     * used as the paging cursor.
     */
    private fun loadData(time: Long) {
        val listener = Response.Listener<NewsListRspWrap> {
            if (!isDestroyed) {
                mAdapter.loadMoreComplete()
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLyt).isRefreshing = false
                // A response without a list only resets the load-more and refresh indicators.
                if (it?.data?.list != null) {
                    val rsp = it.data
                    rsp.list?.forEach {
                        // Saving with the language lets the next loadData query find these rows.
                        it.setLang(source)
                        it.save()
                    }
                    rsp.tjList?.forEach {
                        // Featured items are saved with the tj flag, so the isTj = 1 query picks
                        // them up later.
                        it.setTj(true)
                        it.setLang(source)
                        it.save()
                    }
                    // rsp.tjList is used only when time is 0, because only that path goes through
                    // arrangeNews.
                    onNewsLoaded(time == 0L, rsp.list as MutableList<NewsItem>, rsp.tjList)
                }
            }
        }
        // On error the refresh indicator is reset and a failed page is offered again.
        val errorListener = Response.ErrorListener {
            if (!isDestroyed) {
                mAdapter.loadMoreFail()
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLyt).isRefreshing = false
            }
        }

        NewsProvider().getNews(time, source, listener, errorListener)
    }

    override fun onLoadMoreRequested() {
        // With an empty list no request is made.
        mAdapter.data?.let { list ->
            if (list.size > 0) {
                val lastItem = list[list.size - 1]
                loadData(lastItem.publicTime)
            }
        }
    }

    fun onRefreshRequested() {
        // Load-more is switched off before the newest page (time 0) is requested.
        mAdapter.setEnableLoadMore(false)
        loadData(0)
    }
}
