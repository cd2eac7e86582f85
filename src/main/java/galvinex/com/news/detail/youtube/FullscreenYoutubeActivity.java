/*
 * Reads the news item from the intent and loads its video URL in a WebView that fills the
 * activity, with JavaScript on.
 */
package galvinex.com.news.detail.youtube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import galvinex.com.news.components.BaseActivity;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.entity.NewsItem;

/**
 * Shows a YouTube news video full screen. There is no YouTube player here: the video's page plays
 * in a web view.
 */
public class FullscreenYoutubeActivity extends BaseActivity {
    private WebView webView;

    public static void start(Context context, int startTime, NewsItem newsItem, boolean isPlaying) {
        Intent intent = new Intent(context, FullscreenYoutubeActivity.class);
        // getArgs stores the item under "news_item", the key onCreate reads back.
        intent.putExtras(BaseNewsDetailFragment.getArgs(newsItem));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewsItem newsItem = (NewsItem) getIntent().getSerializableExtra("news_item");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The WebChromeClient lets the page use browser features such as full-screen video; the
        // WebViewClient keeps link loads inside this view.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(newsItem.getVideoUrl());
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the page stops with the activity.
        webView.destroy();
        super.onDestroy();
    }
}
