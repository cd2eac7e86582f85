/*
 * Shows a news item in a WebView created in code. The item's advertorial, video or article URL is
 * loaded into it, unless the URL points to a Play Store listing, which is opened by an outside
 * activity while this activity finishes. The fetched detail is ignored. The progress indicator is
 * shown when a load starts and dismissed when the chrome client reports 100 percent or the page
 * finishes, whichever comes first. Links followed inside the page stay in this WebView, back steps
 * through its history before falling back, and any menu item reloads the page.
 */
package galvinex.com.news.detail.impl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

import galvinex.com.news.R;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailBean;
import galvinex.com.news.entity.NewsItem;
import galvinex.com.news.interfaces.IMenu;

public class WebNewsDetailFragment extends BaseNewsDetailFragment implements IMenu {

    /**
     * Built in onCreateView, so it is null before then; onDestroy checks for that.
     */
    private WebView webview;

    @Override
    protected void onNewsInitiated(NewsItem news) {
        loadWebPage(news);
    }

    @Override
    protected boolean onNewsLoaded(NewsDetailBean.NewsDetailInfo news) {
        // The fetched detail is not used; the page comes from the item's own URL.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView itself is the fragment's whole view; no layout is inflated.
        initWebview();
        return webview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // pauseTimers acts on every WebView in the process, which is why initWebview resumes
            // timers for each new instance.
            webview.pauseTimers();
            webview.removeAllViews();
            webview.destroy();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        webview = new AdvancedWebView(getActivity());
        webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings ws = webview.getSettings();
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Undoes a process-wide timer pause left by an earlier instance's onDestroy.
        webview.resumeTimers();
        ws.setJavaScriptEnabled(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadsImagesAutomatically(true);
        ws.setDomStorageEnabled(true);
        ws.setBuiltInZoomControls(false);
        // 设置允许JS弹窗
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                log("progress: " + newProgress);
                // Dismissal happens both here and in onPageFinished, so either event hides the
                // indicator.
                if (newProgress == 100) {
                    dismissProgressDialog();
                }
            }
        };
        webview.setWebChromeClient(chromeClient);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回true表示webview要处理此连接，而不是默认的浏览器
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageLoadStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoadComplete();
            }

        });
    }

    private boolean gotoGp(String url) {
        boolean ret = false;
        if (!TextUtils.isEmpty(url)) {

            String scheme = Uri.parse(url).getScheme();
            if ("market".equalsIgnoreCase(scheme) || url.contains("play.google.com/store/apps/details?id=")) {
                Intent queryintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                queryintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(queryintent);
                getActivity().finish();
                ret = true;
            }
        }

        return ret;
    }

    protected void loadWebPage(NewsItem newsItem) {
        final String url;
        // The advertorial link takes precedence over the video URL, which takes precedence over
        // the article URL.
        if (newsItem.isAdvertorial) {
            url = newsItem.advertorialLinkUrl;
        } else if (newsItem.getType() == NewsItem.NewsType.NEWS_TYPE_VIDEO) {
            url = newsItem.getVideoUrl();
        } else {
            url = newsItem.getUrl();
        }

        // Loading and the progress indicator are skipped when the URL was handed to the Play
        // Store.
        if (!gotoGp(url)) {
            webview.loadUrl(url);
            showProgressDialog();
        }
    }

    /**
     * Called from onPageStarted; empty here so subclasses can react to a load starting.
     */
    protected void onPageLoadStart() {

    }

    protected void onPageLoadComplete() {
        log("on page loade complete");
        dismissProgressDialog();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back moves through the WebView's history first; only on its first page is back passed to
        // the base class.
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item reloads the page; the result is whatever the base class returns.
        webview.reload();
        showProgressDialog();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getMenuId() {
        return R.menu.web_news_menu;
    }
}
