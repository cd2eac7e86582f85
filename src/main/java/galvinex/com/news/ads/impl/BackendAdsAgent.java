/*
 * Serves ads from a local ActiveAndroid table of AdsDataInfo rows, which preloadAds refills from
 * NewsProvider. loadAd picks one row for the current language by rotating through the list, and
 * the getters read that row. The rotation counter lives in SettingManager under the placement
 * suffix plus the language code, and onAdDisplayed advances it, so each display moves the next
 * load on by one. Clicks open the ad link in a news detail screen and, like impressions, are
 * reported through NewsProvider with the placement and the optional news item.
 */
package galvinex.com.news.ads.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import galvinex.com.news.R;
import galvinex.com.news.SettingManager;
import galvinex.com.news.ads.AbsAdsAgent;
import galvinex.com.news.ads.AdsDataBean;
import galvinex.com.news.ads.AdsDataInfo;
import galvinex.com.news.components.NewsProvider;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.detail.impl.WebNewsDetailFragment;
import galvinex.com.news.entity.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend Ads
 */
public class BackendAdsAgent implements AbsAdsAgent {
    private AdListener mAdListener;
    private Context context;
    /**
     * Set through setNewsItem and sent with click and impression reports; it stays null when never
     * set.
     */
    private NewsItem newsItem = null;
    /**
     * The row chosen by the last successful loadAd; the getters, the click handler and
     * onAdDisplayed all read it, so a load must have succeeded first.
     */
    private AdsDataInfo mAdInfo;
    private List<AdsDataInfo> mAdInfoList = new ArrayList<>();
    private int placement;
    private String suffix;

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    public BackendAdsAgent(Context context, int placement) {
        this.context = context;
        this.placement = placement;
        // The placement must be 0, 1 or 2, the indexes of SUFFIXES; any other value throws here.
        suffix = SettingManager.SUFFIXES[placement];
    }

    @Override
    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public static void preloadAds(final Context context) {
        log("preload ads");
        new NewsProvider().getAds(SettingManager.getInstance(context).getStringLang(),
                new Response.Listener<AdsDataBean>() {
                    @Override
                    public void onResponse(AdsDataBean ad) {
                        // Every cached row, for all languages, is removed before saving, so a null
                        // response or list leaves the cache empty; a failed request leaves it
                        // untouched.
                        new Delete().from(AdsDataInfo.class).execute();
                        if (ad != null) {
                            List<AdsDataInfo> adInfoList = ad.getAdsDataArray();
                            if (adInfoList != null) {
                                for (AdsDataInfo info : adInfoList) {
                                    log("get ad: " + info.getAdsTitle());
                                    info.save();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
    }

    public static int getAdSize(String language) {
        // Counts the cached rows whose lang column equals the given code.
        int size = new Select().from(AdsDataInfo.class).where("lang = ?", language).execute().size();
        log("ad size: " + size);
        return size;
    }

    @Override
    public void registerViewForInteraction(View v) {
        tryFindRootView(v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log("on ad click");

                // mAdInfo is read at click time, so a later loadAd on the same agent changes which
                // link opens.
                NewsItem newsItem = NewsItem.getAdNewsItem(mAdInfo.getLinkUrl());
                Bundle args = BaseNewsDetailFragment.getArgs(newsItem);
                Intent intent = new Intent("galvinex.com.base.terminal.news");
                intent.putExtra("fragment", WebNewsDetailFragment.class.getName());
                intent.putExtras(args);
                context.startActivity(intent);

                // BackendAdsAgent.this is needed because the local newsItem above shadows the
                // field.
                new NewsProvider().callbackOnAdActivity(NewsProvider.Companion.getACTIVITY_CLICK(), mAdInfo, BackendAdsAgent.this.newsItem, placement);
            }
        });
    }

    private View tryFindRootView(View v) {
        View clickableView = v.findViewById(R.id.clickable_view);
        return clickableView != null ? clickableView : v;
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void onAdDisplayed() {
        SettingManager settingManager = SettingManager.getInstance(context);
        String lang = settingManager.getStringLang();
        settingManager.addBackendAdIndex(suffix + lang);

        new NewsProvider().callbackOnAdActivity(NewsProvider.Companion.getACTIVITY_IMPRESSION(), mAdInfo, newsItem, placement);
    }

    @Override
    public String getAdTitle() {
        return mAdInfo.getAdsTitle();
    }

    @Override
    public String getAdBannerUrl() {
        return mAdInfo.getAdsImgLargeUrl();
    }

    @Override
    public String getAdImageUrl() {
        return mAdInfo.getAdsImgUrl();
    }

    @Override
    public String getAppIconUrl() {
        return mAdInfo.getAdsImgSmallUrl();
    }

    @Override
    public void loadAd() {
        String lang = SettingManager.getInstance(context).getStringLang();
        log("load ad. Language: " + lang);
        
        mAdInfoList = new Select().from(AdsDataInfo.class)
                .where("lang = ?", lang)
                .execute();

        // The listener is called synchronously, so setAdListener must come before loadAd.
        if (mAdInfoList == null || mAdInfoList.isEmpty()) {
            log("get nothing ya");
            mAdListener.onError(this, "No ad to display.");
            return;
        }

        int index = SettingManager.getInstance(context).getBackendAdIndex(suffix + lang);
        // The stored counter only grows, and the modulo keeps it in range: counter 7 with 3 ads
        // picks index 1, and after onAdDisplayed counter 8 picks index 2.
        index = index % mAdInfoList.size();

        log("get ad. List size = " + mAdInfoList.size());
        
        mAdInfo = mAdInfoList.get(index);
        mAdListener.onAdLoaded(this);
    }

    @Override
    public String getAdSubtitle() {
        return mAdInfo.getAdsTag();
    }
    
    private static void log(String msg) {
        Log.d("BackendAdsAgent", msg);
    }
}
