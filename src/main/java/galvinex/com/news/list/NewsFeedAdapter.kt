/*
 * Binds news feed rows. Each NewsItem is shown with the layout registered for its item type. It
 * gets its title, site, display time and ad tag, and then the images or text its type needs. Every
 * list the adapter receives (at construction, on setNewData and after addData) is pushed into the
 * shared NewsListCache, so other screens can step to neighbouring items. A set of already bound
 * items makes the advertorial impression callback fire once per item for the life of the adapter.
 */
package galvinex.com.news.list

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import galvinex.com.news.R
import galvinex.com.news.ads.AdsManager
import galvinex.com.news.components.NewsProvider
import galvinex.com.news.components.StringUtils
import galvinex.com.news.components.Utils
import galvinex.com.news.entity.NewsItem

class NewsFeedAdapter(context: Context, data: MutableList<NewsItem>?) : BaseAdNewsAdapter(context, data) {

    /**
     * Holds the items bound at least once. Membership is checked with the item's equals and
     * hashCode. Nothing in this class clears it, so rebinding a row while scrolling sends no
     * second impression.
     */
    val displayedItems = HashSet<NewsItem>()

    init {
        addItemType(NewsItem.NewsType.NEWS_TYPE_HEADLINE, R.layout.item_news_feed_headline)  //one large image - slider
        addItemType(NewsItem.NewsType.NEWS_TYPE_NO_IMG, R.layout.item_news_feed_norm) //no image newsDetailType
        addItemType(NewsItem.NewsType.NEWS_TYPE_VIDEO, R.layout.item_news_feed_video) //video newsDetailType
        addItemType(NewsItem.NewsType.NEWS_TYPE_COMMON, R.layout.item_news_feed_image)   //one image - list
        addItemType(NewsItem.NewsType.NEWS_TYPE_IMAGE, R.layout.item_news_feed_images)  //triple image - list
        addItemType(NewsItem.NewsType.NEWS_TYPE_LARGE_IMG, R.layout.item_news_feed_large)  //with large image - list
        // The starting list is pushed too. The cache ignores null or empty lists, so the empty
        // ArrayList the fragment passes stores nothing.
        NewsListCache.getInstance().push(data)
    }

    override fun setNewData(data: List<NewsItem>?) {
        super.setNewData(data)
        NewsListCache.getInstance().push(data)
    }

    override fun addData(position: Int, data: List<NewsItem>?) {
        super.addData(position, data)
        // Pushes mData, which is the whole list after the insertion, not just the added page, so
        // the cache for the channel covers every loaded row.
        NewsListCache.getInstance().push(mData)
    }

    fun displayImage(helper: BaseViewHolder?, itemId: Int, url: String?) {
        helper?.displayImage(itemId, url, R.drawable.news_item_replace_photo)
    }

    override fun convert(helper: BaseViewHolder?, item: NewsItem?) {
        // first, so that an ad registered on the row below keeps its own click
        helper?.addOnClickListener(R.id.feed_item_layout)
        super.convert(helper, item)
        helper?.setText(R.id.feed_item_title, item?.title)
        helper?.setText(R.id.feed_item_from, item?.siteName)
        // A missing publish time is turned into 0 by getTimeText before formatting.
        helper?.setText(R.id.feed_item_time, getTimeText(item?.publicTime))
        // A null isAd hides the ad tag.
        helper?.setVisible(R.id.feed_item_ad_tag, item?.isAd?:false)
        when (item?.itemType) {
            NewsItem.NewsType.NEWS_TYPE_IMAGE -> {
                displayImage(helper, R.id.feed_item_image_1, item?.picOne)
                displayImage(helper, R.id.feed_item_image_2, item?.picTwo)
                displayImage(helper, R.id.feed_item_image_3, item?.picThr)
            }
            NewsItem.NewsType.NEWS_TYPE_COMMON -> displayImage(helper, R.id.feed_item_image, item?.compressHeadImg)
            NewsItem.NewsType.NEWS_TYPE_HEADLINE -> {
                displayImage(helper, R.id.feed_item_image, item?.headImg)
                // The play icon is shown only when the item has a non-empty video URL.
                helper?.setVisible(R.id.feed_item_play_btn, !StringUtils.isEmpty(item?.videoUrl))
            }
            NewsItem.NewsType.NEWS_TYPE_VIDEO -> {
                displayImage(helper, R.id.feed_item_image, item?.headImg)
                helper?.setText(R.id.item_video_duration, item?.videoDuration)
            }
            NewsItem.NewsType.NEWS_TYPE_NO_IMG -> helper?.setText(R.id.feed_item_brief, item?.brief)
            NewsItem.NewsType.NEWS_TYPE_LARGE_IMG -> displayImage(helper, R.id.feed_item_image, item?.headImg)

            // Both ad view types load headImg into the same image slot that the headline, video
            // and large-image layouts use.
            VIEW_TYPE_AD_1 -> displayImage(helper, R.id.feed_item_image, item?.headImg)
            VIEW_TYPE_AD_2 -> displayImage(helper, R.id.feed_item_image, item?.headImg)
        }
        // Only advertorial items report an impression, and only on their first bind in this
        // adapter.
        if (item != null && !displayedItems.contains(item)) {
            displayedItems.add(item)
            if (item.isAdvertorial) {
                NewsProvider().callbackOnAdActivity(NewsProvider.ACTIVITY_IMPRESSION, item, AdsManager.AD_TYPE_LIST)
            }
        }
    }

    private fun getTimeText(time: Long?): String {
        return Utils.getDisplayTime(mContext, time ?: 0)
    }
}
