/*
 * Builds JSON request bodies for the news, ads, settings and ad-activity endpoints and adds each
 * request to the application-wide Volley queue. Every body starts from getParams, which supplies
 * shared app and device fields, and each method then adds its own fields. Responses reach the
 * caller only through the supplied listeners. The callbackOnAdActivity overloads pass no listener
 * at all.
 */
package galvinex.com.news.components

import com.android.volley.Response
import csu.org.dependency.volley.BaseStringRequest
import csu.org.dependency.volley.DefaultApplication
import csu.org.dependency.volley.GenericRequest
import galvinex.com.news.ads.AdsDataBean
import galvinex.com.news.ads.AdsDataInfo
import galvinex.com.news.entity.NewsDetailBean
import galvinex.com.news.entity.NewsItem
import galvinex.com.news.entity.NewsListRspWrap
import galvinex.com.news.entity.SettingsRsp
import org.json.JSONObject

open class NewsProvider {

    /**
     * Each call returns a new object holding the app version, the platform, an app name with a
     * country suffix and a device id, so callers can add fields without affecting other requests.
     */
    fun getParams(): JSONObject {
        val params = JSONObject()

        params.put("app_version_", Methods.getVersionCode())
        params.put("app_device_", "Android")
        params.put("app_name_", "365Solat-" + Methods.getCountryVersion())
        params.put("deviceId", Methods.getMacAddress(DefaultApplication.getInstance()))
        return params
    }

    fun getAds(lang: String, listener: Response.Listener<AdsDataBean>,
               errorListener: Response.ErrorListener) {

        val url = "https://mgmt.backend.example/ads/list"

        val params = getParams()
        params.put("lang", lang)
        params.put("tagId", 1)
        val request = GenericRequest<AdsDataBean>(url, AdsDataBean::class.java,
                params.toString(), listener, errorListener)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    fun getNews(time: Long, lang: String, listener: Response.Listener<NewsListRspWrap>,
                errorListener: Response.ErrorListener) {

        val url = "https://api.content.example/news/list"

        val params = getParams()
        // When time is zero or negative, startTime is left out of the request.
        if (time > 0)
            params.put("startTime", time)

        // "ms" becomes source "MY" and other codes are upper-cased, so "en" gives "EN"; the lang
        // field keeps the raw code.
        val language = if (lang == "ms") "MY" else lang

        params.put("lang", lang)
        params.put("source", language.uppercase())
        params.put("includeTj", 1)

        val request = KotlinGenericRequest(url, NewsListRspWrap::class.java,
                params.toString(), listener, errorListener)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }


    fun getNewsDetail(newsId: Long, lang: String, macId:String, listener: Response.Listener<NewsDetailBean>,
                      errorListener: Response.ErrorListener) {

        val url = "https://api.content.example/news/detail"

        val params = getParams()
        params.put("id", newsId)
        params.put("source", lang.uppercase())
        // Replaces the deviceId set by getParams with the caller's macId.
        params.put("deviceId", macId)

        val request = GenericRequest<NewsDetailBean>(url, NewsDetailBean::class.java,
                params.toString(), listener, errorListener)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    /**
     * Delegates with a null news item, so only the ad fields are sent.
     */
    fun callbackOnAdActivity(activity: Int, adinfo: AdsDataInfo, placement: Int) {
        callbackOnAdActivity(activity, adinfo, null, placement)
    }

    fun callbackOnAdActivity(activity: Int, adinfo: AdsDataInfo,
                             newsItem: NewsItem?, placement: Int) {
        val url = "https://affiliate.backend.example/news-network/activity"

        val params = getParams()
        params.put("activity", activity)
        params.put("placement", placement)
        // Type 1 marks an event on an ad, and the NewsItem-only overload sends type 2.
        params.put("type", 1)
        params.put("advertId", adinfo.adsId)
        params.put("advertiserId", adinfo.advertiserId)
        // newsId and publisherId are sent only when an item is given, and publisherId carries the
        // site name.
        if (newsItem != null) {
            params.put("newsId", newsItem.newsId)
            params.put("publisherId", newsItem.siteName)
        }

        val request = BaseStringRequest(url, params.toString())
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    fun callbackOnAdActivity(activity: Int, newsItem: NewsItem, placement: Int) {

        val url = "https://affiliate.backend.example/news-network/activity"

        val params = getParams()
        params.put("activity", activity)
        params.put("placement", placement)
        params.put("type", 2)
        params.put("newsId", newsItem.newsId)
        params.put("publisherId", newsItem.siteName)

        val request = BaseStringRequest(url, params.toString())
        DefaultApplication.getInstance().addToRequestQueue(request)
    }


    /**
     * The error listener is null, so failures are not passed back through this method.
     */
    fun getSetting(listener: Response.Listener<SettingsRsp>) {

        val url = "https://api.content.example/news/settings"

        val params = getParams()
        val request = KotlinGenericRequest(url, SettingsRsp::class.java,
                params.toString(), listener, null)
        DefaultApplication.getInstance().addToRequestQueue(request)
    }

    companion object {
        /**
         * Values for the activity argument of callbackOnAdActivity.
         */
        var ACTIVITY_IMPRESSION = 1
        var ACTIVITY_CLICK = 2

    }


}
