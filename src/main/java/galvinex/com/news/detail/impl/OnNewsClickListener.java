/*
 * Callback that receives a clicked news item from a detail fragment.
 */
package galvinex.com.news.detail.impl;

import galvinex.com.news.entity.NewsItem;

public interface OnNewsClickListener {
    void onNewsClick(NewsItem newsItem);
}
