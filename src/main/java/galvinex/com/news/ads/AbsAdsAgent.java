/*
 * Common contract of the ad providers: a caller sets an AdListener and calls loadAd. After
 * onAdLoaded it reads the title, subtitle and image URLs, then binds the shown view and reports
 * the display.
 */
package galvinex.com.news.ads;

import android.view.View;

/**
 * Common interface of the ad providers.
 */
public interface AbsAdsAgent {
    void loadAd();

    String getAdImageUrl();

    String getAppIconUrl();

    String getAdTitle();

    String getAdSubtitle();

    String getAdBannerUrl();

    void registerViewForInteraction(View v);

    void unregisterView();

    void setAdListener(AdListener adListener);

    void onAdDisplayed();
    
    public interface AdListener {
        void onError(AbsAdsAgent ad, String error);

        void onAdLoaded(AbsAdsAgent ad);

        void onAdClicked(AbsAdsAgent ad);
    }
}
