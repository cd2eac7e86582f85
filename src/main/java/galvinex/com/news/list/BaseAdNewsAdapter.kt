/*
 * Puts ad rows into a news list. Every ninth row position gets a blank placeholder whose type
 * encodes an ad agent and a layout. Binding a placeholder starts a load through a backend or
 * Facebook agent, and a loaded ad fills in the row's title, brief and image. Slots are keyed by
 * their placement index, kept as the row id, in the loading, loaded, displayed and agent
 * collections. Replacing the list clears these and bumps a round counter, so late callbacks and
 * 3-second timeouts from the old list do nothing. Rows that fail or time out are removed.
 */
package galvinex.com.news.list

import android.content.Context
import android.os.Handler
import android.util.Log
import android.util.SparseArray
import android.view.View

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import galvinex.com.news.R
import galvinex.com.news.SettingManager
import galvinex.com.news.ads.AbsAdsAgent
import galvinex.com.news.ads.AdsManager
import galvinex.com.news.ads.impl.BackendAdsAgent
import galvinex.com.news.ads.impl.FacebookAdsAgent
import galvinex.com.news.entity.NewsItem

import java.util.HashSet

open class BaseAdNewsAdapter(val context: Context, data: List<NewsItem>?) : BaseMultiItemQuickAdapter<NewsItem, BaseViewHolder>(data), Attachable {
    private var firstAdDisplayCount: Int = 0
    private var isDestroyed = false

    internal var mIndex = 0


    /**
     * Base view types. Ad rows carry one of these inside the encoded type built by getAdNewsType.
     */
    val VIEW_TYPE_AD_1 = 10
    val VIEW_TYPE_AD_2 = 11
    val VIEW_TYPE_VIDEO_AD = 12

    /**
     * Agent codes, stored as the hundreds digit of an ad row's encoded type.
     */
    private val AGENT_BACKEND = 2
    private val AGENT_THIRD_PARTY = 1
    private val AGENT_VIDEO = 3

    internal val TAG = "BaseAdNewsAdapter"
    /**
     * Placeholders sit at list indexes 9, 18, 27 and so on.
     */
    private val AD_GAP = 9
    /**
     * Third-party turns in each rotation cycle of getAgentType.
     */
    private val AD_THIRD_PARTY_COUNT = 4
    internal val mAdMap = SparseArray<AbsAdsAgent>()
    private val mLoadingAds = HashSet<Int>()
    internal val mLoadedAds = SparseArray<NewsItem>()
    private var mDisplayedAds = HashSet<Int>()
    //已展示广告的计数
    private var adIndex: Int
    private val lang: String
    private val is3Ad: Boolean


    /**
     * Bound to the looper of the thread that builds the adapter. Timeouts and notifications run
     * there.
     */
    internal val mHandler = Handler()

    init {
        addItemType(VIEW_TYPE_AD_1, R.layout.item_news_feed_large)
        addItemType(VIEW_TYPE_AD_2, R.layout.item_news_feed_image)
        // lang and is3Ad are read once here, so later setting changes only reach getAgentType,
        // which reads the settings again on each call.
        val sm = SettingManager.getInstance(context)
        // Resumes the stored counter, so the agent rotation goes on where the last adapter
        // stopped.
        adIndex = sm.getAdDisplayCount("list")
        lang = sm.stringLang
        is3Ad = sm.thirdPartyAd
    }

    override fun setNewData(data: List<NewsItem>?) {
        super.setNewData(data)
        // Must come before addAdReplacement. Otherwise the old list's loaded ads would be put back
        // into the new list.
        clearAdsData()
        addAdReplacement()
    }

    override fun addData(position: Int, data: List<NewsItem>?) {
        super.addData(position, data)
        // Ad state is kept here, so placeholders already in the list are skipped.
        addAdReplacement()
    }

    private fun clearAdsData() {
        mAdMap.clear()
        mLoadingAds.clear()
        mLoadedAds.clear()
        mDisplayedAds.clear()
        // Bumped whenever the list is replaced; ad callbacks and timeouts from an older round are
        // ignored.
        ++mIndex
    }

    //每隔 AD_GAP 条插入广告占位
    private fun addAdReplacement() {
        // Nothing is placed unless backend ads exist for the language or third-party ads are on.
        if (BackendAdsAgent.getAdSize(lang) > 0 || is3Ad) {
            var channelId = 0
            if (data != null && !data.isEmpty()) {
                channelId = data[0].channelId
            }

            Log.d(TAG, "addAdReplacement: $mIndex")
            // The range is fixed from the starting size. With 20 rows it is 1..2, giving slots 9
            // and 18.
            for (i in 1..(data?.size ?: 0) / getAdGap()) {
                val index = i * getAdGap()
                // Each insert shifts later rows down, so the next slot counts the ad rows placed
                // before it. This check uses the grown size.
                if (index >= (data?.size ?: 0)) {
                    break
                }
                //查看是否需要新建广告占位
                var ad: NewsItem? = mLoadedAds.get(index)
                if (ad == null) {
                    // A slot still loading, or whose placeholder is not yet shown, gets no new one.
                    if (mLoadingAds.contains(index) || rowOf(index) >= 0) {
                        Log.d(TAG, "in loading: $index")
                        continue
                    }
                    ad = addAdReplacement(index, channelId)
                } else if (rowOf(index) >= 0) {
                    // still in the list, maybe moved up by a dropped slot above it
                    Log.d(TAG, "already loaded: $index")
                    continue
                } else {
                    // Loaded but no longer in the list, so it is put back at its slot.
                    Log.d(TAG, "ad is not null: $index")
                }
                data?.add(index, ad!!)
            }
            Log.d(TAG, "news size: " + data?.size)
        }
    }

    private fun addAdReplacement(index: Int, channelId: Int): NewsItem {
        val ad = NewsItem()
        val agent = getAgentType(adIndex)
        // Stored right away, so the next placeholder takes the next turn in the rotation.
        SettingManager.getInstance(context).setAdDisplayCount("list", ++adIndex)//加一
        val adType = if (useAllLargeAd()) VIEW_TYPE_AD_1 else VIEW_TYPE_AD_2

        //从广告类型,变为新的号码
        val viewType: Int
        if (agent == AGENT_VIDEO) {
            viewType = getAdNewsType(VIEW_TYPE_VIDEO_AD, agent) //展示视频
        } else if (index * getAdGap() % 2 == 0) {
            viewType = getAdNewsType(VIEW_TYPE_AD_1, agent)
        } else {
            viewType = getAdNewsType(adType, agent)
        }

        Log.d(TAG, String.format("add replacement at %d, agent: %d, type %d", index, agent, viewType))
        // The slot number becomes the row id. rowOf, convert and tryRemoveAd read it back through
        // newsId.
        ad.setId(index.toLong())
        ad.channelId = channelId
        ad.type = viewType
        ad.title = ""
        ad.brief = ""
        ad.headImg = ""
        return ad
    }

    /**
     * mLoadingAds is emptied only by clearAdsData, so each slot is requested at most once per
     * round.
     */
    private fun loadAds(position: Int) {
        Log.d(TAG, "try loadAds: $position")
        if (mLoadingAds.contains(position)) {
            Log.d(TAG, "loadAds return")
            return
        }
        mLoadingAds.add(position)
        // An ad not loaded within 3 seconds is removed, unless the list was replaced meanwhile.
        val index = mIndex
        mHandler.postDelayed({
            //未返回移除广告
            if (!isDestroyed && index == mIndex && mLoadedAds.get(position) == null) {
                Log.d(TAG, "try remove $position since no responding")
                tryRemoveAd(position)
            }
        }, 3000)//3秒内必须出广告
        //获得广告
        val adNewsType = getItem(rowOf(position)).type
        val agentType = getAgentFromType(adNewsType)
        if (agentType == AGENT_BACKEND) {//后台广告
            loadNormalAd(BackendAdsAgent(context, AdsManager.AD_TYPE_LIST), position, mIndex)
        } else if (agentType == AGENT_THIRD_PARTY) { // Facebook
            loadNormalAd(FacebookAdsAgent(context, AdsManager.AD_TYPE_LIST), position, mIndex)
        }

        Log.d(TAG, String.format("loading ad at %d, using %d. ", position, agentType))

    }

    //移除广告
    internal fun tryRemoveAd(position: Int) {
        // Found by its id: slots dropped above it since it was placed have moved it up.
        val row = rowOf(position)

        // A row of -1 means the slot was already dropped, so a second failure or timeout for it
        // does nothing.
        if (row >= 0) {
            Log.d(TAG, "remove ad at " + row)
            data?.removeAt(row)//删除这个广告

            // The list changes now, but the notification runs later on the handler.
            mHandler.post { notifyItemRemoved(row) }
        } else {
            Log.d(TAG, "position $position has been removed")
        }
    }

    /** The row of the ad slot whose id is its position when it was placed, or -1 once dropped. */
    private fun rowOf(slot: Int) = data.indexOfFirst { it.isAd && it.newsId == slot.toLong() }


    /**
     * Each request gets its own agent. The listener keeps the slot and round of that request.
     */
    private fun loadNormalAd(adsAgent: AbsAdsAgent, position: Int, index: Int) {
        adsAgent.setAdListener(object : AbsAdsAgent.AdListener {
            override fun onError(ad: AbsAdsAgent, errorMsg: String) {
                Log.d(TAG, "try remove $position since $errorMsg")

                // A failure drops the row at once, without waiting for the timeout.
                tryRemoveAd(position)
            }

            override fun onAdLoaded(ad: AbsAdsAgent) {
                Log.d(TAG, "onAdLoaded: $position, $index, $mIndex")
                //加载成功
                val row = rowOf(position)
                // Results from an older round, or for a slot already dropped, are thrown away.
                if (index == mIndex && row >= 0) {
                    val title = ad.adTitle
                    val item = data?.get(row)
                    // Slot 18 % 18 = 0 gives the banner. Slot 9 gives the app icon, matching its
                    // small layout.
                    val bannerUrl = if (position % (getAdGap() * 2) == 0)
                        ad.adBannerUrl//大图
                    else
                        ad.appIconUrl
                    if (item != null) run {
                        item.compressHeadImg = bannerUrl
                    }
                    if (item != null) run {
                        item.headImg = bannerUrl
                    }
                    if (item != null) run {
                        item.title = title
                    }
                    if (item != null) run {
                        item.brief = ad.adSubtitle
                    }

                    data?.set(row, item)

                    mHandler.post { notifyItemChanged(row) }
                    Log.d(TAG, "put ad in:$position,$title")
                    //这就是就加载一个广告到list
                    mLoadedAds.put(position, item)
                    mAdMap.put(position, ad)
                }
            }

            override fun onAdClicked(ad: AbsAdsAgent) {
                Log.d(TAG, "click ad")
            }
        })
        adsAgent.loadAd()
    }

    /**
     * An impression is reported once per slot per round, and only once the agent exists. Binds
     * before the load finishes record nothing, so a later bind reports it.
     */
    private fun onAdDisplayed(position: Int, item: NewsItem, itemView: View?) {
        Log.d(TAG, "displayAd at " + position + ", " + item.title)
        val adsAgent = mAdMap[position]
        if (!mDisplayedAds.contains(position)) {
            if (adsAgent != null) {
                adsAgent.onAdDisplayed()
                mDisplayedAds.add(position)
            }
            val sm = SettingManager.getInstance(context)
            // Written under "list" plus the language, not the plain "list" key that init reads.
            sm.setAdDisplayCount("list" + sm.language, firstAdDisplayCount)
        }
        // Registration is redone on each bind so the agent tracks whichever view now shows the
        // slot.
        adsAgent?.unregisterView()
        adsAgent?.registerViewForInteraction(itemView)
    }

    /**
     * With 2 backend ads the cycle is 6 turns: remainders 0 and 1 go to the backend, 2 to 5 to the
     * third party. With none, every turn goes to the third party.
     */
    private fun getAgentType(index: Int): Int {
        if (!SettingManager.getInstance(context).thirdPartyAd) {
            return AGENT_BACKEND
        }
        val backendAd = BackendAdsAgent.getAdSize(SettingManager.getInstance(context).stringLang)
        Log.d(TAG, "getAgentType: $index, $backendAd")
        return if (index % (backendAd + AD_THIRD_PARTY_COUNT) < backendAd) {
            AGENT_BACKEND
        } else
            AGENT_THIRD_PARTY

    }

    //广告类型编码为 4000 + agent * 100 + viewType
    private fun getAgentFromType(adNewsType: Int): Int {
        // 4211 % 1000 = 211, and 211 / 100 = 2, which is the backend.
        return adNewsType % 1000 / 100
    }

    private fun getAdNewsType(viewType: Int, agentType: Int): Int {
        // Backend (2) with AD_2 (11) gives 200 + 4000 + 11 = 4211.
        return agentType * 100 + 4000 + viewType
    }

    protected fun useAllLargeAd(): Boolean {
        return false
    }

    /**
     * Used by placement, the layout parity rule and the banner rule.
     */
    protected fun getAdGap(): Int {
        return AD_GAP
    }


    override fun convert(helper: BaseViewHolder?, item: NewsItem?) {
        // Encoded ad types start at 4000, so every ad row passes this check.
        if ((item?.type ?: 0) > 1000) {
            val position = item!!.newsId.toInt()
            Log.d(TAG, "convert position: $position")
            // Slots are multiples of the gap, so any placed ad has a position of at least 9.
            if (position > 0) {//Ad的position
                loadAds(position)
                onAdDisplayed(position, item, helper?.convertView)
                helper?.convertView?.setTag(position)
            }
        }
    }

    override fun onAttached(position: Int) {}

    override fun onDetached(position: Int) {
        // The position is used as a slot key, so only loaded slots have an agent to unregister.
        val adsAgent = mAdMap[position]
        if (adsAgent != null) {
            Log.d(TAG, "onDetached: $position")
            adsAgent.unregisterView()
        } else {
            Log.d(TAG, "onDetached: get null at $position")
        }
    }

    fun onDestroy() {
        // Pending timeouts check this and leave their rows alone.
        isDestroyed = true
    }
}
