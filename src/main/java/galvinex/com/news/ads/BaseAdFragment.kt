/*
 * A fragment that shows one native ad and stays hidden until that ad loads. The choice of ad
 * source depends on a display count stored in SettingManager. When the ad loads, the fragment
 * becomes visible, binds the ad's image and title, and adds a scroll listener. The first time that
 * listener finds the view's top edge unclipped, it reports the display to the agent and increments
 * the stored count, which steers the next fragment's choice.
 */
package galvinex.com.news.ads

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import galvinex.com.news.R
import galvinex.com.news.SettingManager
import galvinex.com.news.ads.impl.BackendAdsAgent
import galvinex.com.news.ads.impl.FacebookAdsAgent
import com.galvinex.solat.common.fragment.BaseFragment
import galvinex.com.news.components.WrapImageLoader
import galvinex.com.news.entity.NewsItem

class BaseAdFragment : BaseFragment() {
    /**
     * Because getAdAgent takes the count modulo this value plus one, counts cycle through six
     * slots, 0 to 5.
     */
    private val COUNTS_TO_LOAD_BACKEND = 5

    private var is3Ad = false
    private var newsItem: NewsItem? = null
    /**
     * Set on the first detected display, so each fragment reports and counts its ad only once.
     */
    private var isAdDisplayed = false

    /**
     * Assigned in onAttach; getAdAgent and checkViewDisplayed use it, so they depend on attach
     * having run first.
     */
    private lateinit var sm: SettingManager

    companion object {

        /**
         * Stores both values in the fragment arguments, which onViewCreated reads back before
         * loading.
         */
        fun getInstance(is3Ad: Boolean, newsItem: NewsItem?): BaseAdFragment {
            val args = Bundle()

            args.putBoolean("is3Ad", is3Ad)
            args.putSerializable("newsItem", newsItem)

            val fragment = BaseAdFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        sm = SettingManager.getInstance(context)
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_ad, container, false)
        // Starts hidden, so no blank ad slot appears while the ad loads or after a load error.
        view?.visibility = View.GONE
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        is3Ad = arguments.getBoolean("is3Ad", false)
        newsItem = arguments.getSerializable("newsItem") as NewsItem

        loadAd()
    }

    private var adsAgent: AbsAdsAgent? = null
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * Without is3Ad, the backend agent is always used. Otherwise the stored count is reduced
     * modulo 6; for example, count 13 gives slot 1. If the backend ad size for the language is 2,
     * slot 1 is below 2 and picks the backend, while slots 2 to 5 pick Facebook.
     */
    private fun getAdAgent(): AbsAdsAgent? {

        if (!is3Ad) {
            return BackendAdsAgent(context, AdsManager.AD_TYPE_NEWS_DETAIL)
        } else {

            // Within each cycle of displays, backend ads take the first slots, Facebook the rest
            var adDisplayCount = sm.getAdDisplayCount("news")
            adDisplayCount %= COUNTS_TO_LOAD_BACKEND + 1

            if (adDisplayCount < BackendAdsAgent.getAdSize(sm.getStringLang())) {

                return BackendAdsAgent(context, AdsManager.AD_TYPE_NEWS_DETAIL)
            } else {

                return FacebookAdsAgent(context, AdsManager.AD_TYPE_NEWS_DETAIL)
            }
        }
    }


    private fun loadAd() {
        val adAgent = getAdAgent()
        if (adAgent is BackendAdsAgent) {
            adAgent.setNewsItem(newsItem)
        }
        // Kept in a field so checkViewDisplayed can later report the display to the same agent.
        adsAgent = adAgent

        // The listener is attached before loadAd, so the load result has somewhere to arrive.
        adAgent?.setAdListener(object : AbsAdsAgent.AdListener {
            override fun onAdClicked(ad: AbsAdsAgent?) {
            }

            override fun onError(ad: AbsAdsAgent?, errorMsg: String?) {
                log(errorMsg)
            }

            override fun onAdLoaded(ad: AbsAdsAgent?) {
                log("onAdLoaded:" + ad?.adTitle)
                this@BaseAdFragment.onAdLoaded(ad)
            }

        })

        adAgent?.loadAd()
    }

    private fun onAdLoaded(ad: AbsAdsAgent?) {

        view?.visibility = View.VISIBLE


        // Visibility is rechecked on every scroll until the view is destroyed. isAdDisplayed
        // limits the count to one per fragment.
        scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                checkViewDisplayed()
            }

        }
        view?.viewTreeObserver?.addOnScrollChangedListener(scrollListener)


        // A layout without ad_img skips image and title binding and interaction registration, yet
        // the view stays visible.
        if (view.findViewById<ImageView>(R.id.ad_img) != null) {

            WrapImageLoader.displayImage(ad?.getAdImageUrl(), view.findViewById<ImageView>(R.id.ad_img))
            view.findViewById<TextView>(R.id.ad_title).text = ad?.getAdTitle()
            ad?.registerViewForInteraction(view)
        }
    }

    override fun onDestroyView() {
        // Removing the listener stops later scrolls from calling checkViewDisplayed after the view
        // is torn down.
        scrollListener?.let { view?.viewTreeObserver?.removeOnScrollChangedListener(it) }
        super.onDestroyView()
    }

    /**
     * Returns false only when there is no view. The ad counts as displayed when its local visible
     * rect starts at top 0, meaning its top edge is not clipped. A view with its upper 40 px
     * scrolled off has top 40 and is not counted yet.
     */
    private fun checkViewDisplayed(): Boolean {
        val rect = Rect()
        if (view != null) {
            view!!.getLocalVisibleRect(rect)

            if (!isAdDisplayed) {
                log(view!!.height.toString() + ", " + rect.top + ", " + rect.bottom)

                if (rect.top == 0) {
                    isAdDisplayed = true
                    adsAgent?.onAdDisplayed()

                    // The increment moves the next fragment's getAdAgent choice one slot along the
                    // cycle.
                    sm.addAdDisplayCount("news")
                }
            }
            return true

        } else {
            return false
        }
    }

}
