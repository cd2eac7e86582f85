package galvinex.com.news.detail;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import galvinex.com.news.SettingManager;
import galvinex.com.news.components.ITerminalFragment;
import galvinex.com.news.components.Methods;
import galvinex.com.news.components.NewsProvider;
import galvinex.com.news.entity.NewsDetailBean;
import galvinex.com.news.entity.NewsItem;

/**
 * A news detail page. The item from the arguments is shown at once (onNewsInitiated), then its
 * detail is loaded from the server and handed to onNewsLoaded.
 */
public abstract class BaseNewsDetailFragment extends ITerminalFragment {
    protected NewsItem newsItem;
    protected NewsDetailBean.NewsDetailInfo newsDetail;

    public static Bundle getArgs(NewsItem newsItem) {
        Bundle args = new Bundle();
        args.putSerializable("news_item", newsItem);
        return args;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newsItem = (NewsItem) getArguments().getSerializable("news_item");
        onNewsInitiated(newsItem);
        loadNewsDetail();
    }

    private void loadNewsDetail() {
        showProgressDialog();
        new NewsProvider().getNewsDetail(newsItem.getNewsId(),
                SettingManager.getInstance(getContext()).getStringLang(), Methods.getMacAddress(getContext()),
                new Response.Listener<NewsDetailBean>() {
                    @Override
                    public void onResponse(NewsDetailBean bean) {
                        if (isDestroyed) {
                            return;
                        }
                        if (bean != null && bean.getData() != null) {
                            newsDetail = bean.getData();
                            // false: the page does not show the detail (a web page), and its own
                            // loading ends the progress
                            if (!onNewsLoaded(newsDetail)) {
                                return;
                            }
                        }
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!isDestroyed) {
                            dismissProgressDialog();
                        }
                    }
                });
    }

    /**
     * Shows what the list item already holds, before the detail arrives.
     */
    protected abstract void onNewsInitiated(NewsItem news);

    /**
     * Shows the loaded detail; returns whether the page was filled from it.
     */
    protected abstract boolean onNewsLoaded(NewsDetailBean.NewsDetailInfo news);
}
