/*
 * Serializable pair of an ad's title and image address.
 */
package galvinex.com.news.entity

import java.io.Serializable

class BaseAdItem(var title: String, var imgUrl: String) : Serializable
