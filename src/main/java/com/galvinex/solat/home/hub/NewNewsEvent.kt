package com.galvinex.solat.home.hub

import galvinex.com.news.entity.NewsItem

/**
 * Posted by MainActivity when news has been loaded; HomeFragment then renews its news hub.
 */
class NewNewsEvent(val list: ArrayList<NewsItem>?)
