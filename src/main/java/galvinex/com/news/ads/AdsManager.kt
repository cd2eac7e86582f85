/*
 * Turns an ad type and a language index into an ad unit id by reading a string resource picked
 * from a table, with the row chosen by type and the column by language.
 */
package galvinex.com.news.ads

import android.content.Context
import galvinex.com.news.R

class AdsManager {

    companion object {
        var AD_TYPE_LIST = 1
        var AD_TYPE_NEWS_DETAIL = 2
        var AD_TYPE_HOME_PAGE = 5

        val AD_IDS = arrayOf(
                arrayOf(0),
                arrayOf(R.string.facebook_news_list_en, R.string.facebook_news_list_my, R.string.facebook_news_list_id),
                arrayOf(R.string.facebook_news_detail_en, R.string.facebook_news_detail_my, R.string.facebook_news_detail_id)
        )


        /**
         * For example, type 2 with lang 1 reads facebook_news_detail_my.
         */
        fun getAdId(context: Context, type: Int, lang: Int): String {
            return context.getString(AD_IDS[type][lang])
        }
    }


}
