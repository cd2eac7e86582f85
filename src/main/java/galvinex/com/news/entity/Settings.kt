/*
 * Jackson-read switches for first screen, list ads and detail ads.
 */
package galvinex.com.news.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class Settings(val first_screen_enable: Boolean, val ads_list_enable: Boolean, val ads_detail_enable: Boolean)
