/*
 * Jackson-read response with two nullable news lists, ignoring unknown fields.
 */
package galvinex.com.news.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class NewsListRsp(val list: List<NewsItem>?, val tjList: List<NewsItem>?)
