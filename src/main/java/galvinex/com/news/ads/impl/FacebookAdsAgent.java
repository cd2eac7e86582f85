/*
 * Adapts a com.facebook.ads NativeAd to AbsAdsAgent, passing loading, view binding and the text
 * and image getters straight through. The placement constructor gets the placement id from
 * AdsManager, using the placement and the stored numeric language. SDK callbacks reach the app
 * listener wrapped in a fresh agent around the Ad they carry.
 */
package galvinex.com.news.ads.impl;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import galvinex.com.news.SettingManager;
import galvinex.com.news.ads.AbsAdsAgent;
import galvinex.com.news.ads.AdsManager;

public class FacebookAdsAgent implements AbsAdsAgent {
    private NativeAd mNativeAd;

    public FacebookAdsAgent(Context context, int placement) {
        // Passes getLanguage, the numeric constant, not the code from getStringLang.
        this(context, AdsManager.Companion.getAdId(context, placement, SettingManager.getInstance(context).getLanguage()));
    }

    private FacebookAdsAgent(Context context, String placementId) {
        mNativeAd = new NativeAd(context, placementId);
    }
    
    public FacebookAdsAgent(NativeAd nativeAd) {
        mNativeAd = nativeAd;
    }

    public NativeAd getAd() {
        return mNativeAd;
    }

    @Override
    public void setAdListener(final AdListener adListener) {
        // Results arrive only through this listener, so it must be set before loadAd; each
        // callback casts the Ad to NativeAd.
        mNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adListener.onError(new FacebookAdsAgent((NativeAd) ad), adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adListener.onAdLoaded(new FacebookAdsAgent((NativeAd) ad));
            }

            @Override
            public void onAdClicked(Ad ad) {
                adListener.onAdClicked(new FacebookAdsAgent((NativeAd) ad));
            }
        });
    }

    @Override
    public void registerViewForInteraction(View v) {
        mNativeAd.registerViewForInteraction(v);
    }

    @Override
    public void unregisterView() {
        mNativeAd.unregisterView();
    }

    /**
     * Does nothing here, so no rotation counter is advanced as in BackendAdsAgent.
     */
    @Override
    public void onAdDisplayed() {

    }
    
    @Override
    public String getAdTitle() {
        return mNativeAd.getAdTitle();
    }

    @Override
    public String getAdBannerUrl() {
        // The banner is the cover image URL, so both getters return the same value.
        return getAdImageUrl();
    }

    @Override
    public String getAdImageUrl() {
        NativeAd.Image adImage = mNativeAd.getAdCoverImage();
        // An ad without a cover image gives an empty string, not null.
        return adImage == null ? "" : adImage.getUrl();
    }

    @Override
    public String getAppIconUrl() {
        NativeAd.Image adIcon = mNativeAd.getAdIcon();
        return adIcon == null ? "" : adIcon.getUrl();
    }
    
    @Override
    public void loadAd() {
        mNativeAd.loadAd();
    }

    @Override
    public String getAdSubtitle() {
        return mNativeAd.getAdSubtitle();
    }
}
