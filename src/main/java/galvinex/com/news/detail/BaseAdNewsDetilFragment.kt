/*
 * Once the parent has handled a loaded news item, shows an ad fragment for it in the detail page's
 * ad stub, using the stored detail-ad setting. A destroyed fragment reports the news as not
 * loaded.
 */
package galvinex.com.news.detail

import galvinex.com.news.R
import galvinex.com.news.SettingManager
import galvinex.com.news.ads.BaseAdFragment
import galvinex.com.news.entity.NewsDetailBean

abstract class BaseAdNewsDetilFragment : BaseGestureNewsDetailFragment() {

    override fun onNewsLoaded(news: NewsDetailBean.NewsDetailInfo?): Boolean {
        var newsLoaded = super.onNewsLoaded(news)

        if (isDestroyed) {
            newsLoaded = false
        } else {
            try {
                fragmentManager!!
                        .beginTransaction()
                        .replace(R.id.news_detail_ads_section_stub,
                                BaseAdFragment.getInstance(SettingManager.getInstance(context).newsDetailAd, news))
                        .commit()
            } catch (e: Exception) {
                // A failed transaction is only logged, so the parent's result is still returned.
                e.printStackTrace()
            }

        }

        return newsLoaded
    }
}
