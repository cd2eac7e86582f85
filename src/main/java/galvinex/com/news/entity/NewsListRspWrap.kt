/*
 * Jackson-read envelope whose data field holds the news list response.
 */
package galvinex.com.news.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class NewsListRspWrap(val data: NewsListRsp)
