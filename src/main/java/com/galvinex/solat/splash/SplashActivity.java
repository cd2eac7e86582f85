/*
 * Shows a full-screen launch image, starts several background checks, and after a short delay
 * forwards to a push target or to the login or main screen, then finishes itself. onCreate starts
 * these checks once: ad preload, launch analytics, a loading-image refresh, a state and zone
 * preload, today's reminder setup, server settings and a version check. It also starts the 1300 ms
 * routing timer from splash(). Routing happens in letsGo, which is reached from that timer, from
 * resumeCountDown, or from onResume after a pause. The three flags below decide which of these may
 * route.
 */
package com.galvinex.solat.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.MainActivity;
import com.galvinex.solat.R;
import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.common.Globals;
import com.galvinex.solat.common.images.WrapImageLoader;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.newsfeed.NewsDetailActivity;
import com.galvinex.solat.parytime.PraySoundService;
import com.galvinex.solat.parytime.Reminder;
import com.galvinex.solat.quran.QuranFragment;
import com.galvinex.solat.setting.zone.BaseStateZoneActivity;
import com.galvinex.solat.setting.zone.Country;
import com.galvinex.solat.util.TimeUtil;

import csu.org.dependency.volley.BaseStringRequest;
import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.common.version.ISplash;
import galvinex.com.common.version.SplashVersionChecker;
import galvinex.com.news.SettingManager;
import galvinex.com.news.ads.impl.BackendAdsAgent;
import galvinex.com.news.components.NewsProvider;
import galvinex.com.news.entity.NewsItem;
import galvinex.com.news.entity.Settings;
import galvinex.com.news.entity.SettingsRsp;

import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends BaseStateZoneActivity implements ISplash {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BackendAdsAgent.preloadAds(this);

        AnalysticsHelper.report(this, "Launch");
        hideTitleBar();
        hideStatusBar();

        // The image shown comes from the URL cached on an earlier launch; the request inside only
        // refreshes that cache for the next launch.
        setLoadingPage();
        preloadStateZone();
        splash();
        checkReminder();
        reportUmeng();
        checkNewVersion();
        checkSettings();
    }

    private void checkSettings() {
        NewsProvider provider = new NewsProvider();
        provider.getSetting(new Response.Listener<SettingsRsp>() {
            @Override
            public void onResponse(SettingsRsp settingsRsp) {
                if (settingsRsp != null) {
                    Settings settings = settingsRsp.getContents();
                    SettingManager sm = SettingManager.getInstance(SplashActivity.this);
                    sm.setThirdPartyAd(settings.getAds_list_enable());
                    sm.setNewsDetailAd(settings.getAds_detail_enable());

                    // A user who has changed the news hub keeps that choice; otherwise the
                    // server's first-screen flag decides whether the hub is enabled.
                    if (!mGeneralStorage.hasUserEverChangeNewsHub())
                        mGeneralStorage.setNewsHubEnable(settings.getFirst_screen_enable());
                }
            }
        });
    }


    private void checkNewVersion() {
        new SplashVersionChecker(this)
                .setIcon(R.drawable.ic_notification)
                .setTitle(R.string.update_title)
                .setSubtitle(R.string.update_msg_gp)
                .execute();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kept in a field so that isDestroyed() below reports it; the delayed runnable reads it
        // before routing.
        isDestroyed = true;
    }

    /**
     * Set by stopCountDown through ISplash; while it is true, the delayed timer does not route.
     */
    private boolean hasStoppedCountDown = false;
    private boolean isDestroyed = false;
    /**
     * Set on the first pause; any later resume routes at once.
     */
    private boolean hasPaused = false;

    @Override
    protected void onPause() {
        super.onPause();
        hasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after a pause routes at once, whether or not the countdown was stopped.
        if (hasPaused) {
            letsGo();
        }
    }

    private void reportUmeng() {
        Intent intent = getIntent();
        if (intent == null) return;

        // Only launches that carry the prayer-sound extra set to true are reported.
        if (intent.getBooleanExtra(PraySoundService.EXTRA_PRAY_SOUND, false)) {
            AnalysticsHelper.report(this, "AzanPlayed", "notification", "launched");
        }
    }

    private void checkReminder() {
        String currentDate = TimeUtil.getCurrentDate();
        // Today's prayer times in ascending cValue order; nothing is scheduled when no rows exist
        // for today.
        List<PrayTimeEntity> result = new Select().from(PrayTimeEntity.class)
                .where("cDate = ?", currentDate)
                .orderBy("cValue ASC")
                .execute();

        if (result != null && result.size() > 0) {
            Reminder.checkAndSetReminder(this, result);
        }
    }

    private void enableForTest() {
    }

    private void setLoadingPage() {
        String url = mGeneralStorage.getLoadingPage();
        log("loading page:" + url);
        WrapImageLoader.displayImage(url, (ImageView) findViewById(R.id.landing));

        BaseStringRequest req = new BaseStringRequest(Globals.BASE_URL + "splash/find", "", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // getString throws when the body is not JSON or has no "url" key; the catch
                    // then leaves the cached page unchanged.
                    String url = new JSONObject(s).getString("url");
                    log("get url:" + url);
                    mGeneralStorage.setLoadingPage(url == null ? "" : url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The response arrives asynchronously through the shared Volley queue, after the cached
        // image has already been requested for display.
        DefaultApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_splash);
    }

    private void preloadStateZone() {
        // State and zone data are fetched only when the Country table is empty; onLoaded below
        // does nothing with the loaded list.
        if (!doesCountryExists()) {
            loadFromServer();
        }
    }

    private boolean doesCountryExists() {
        return new Select().from(Country.class).exists();
    }

    @Override
    protected void onLoaded(List<Country> countries) {

    }

    private void splash() {
        // Routing waits 1300 ms. It is skipped if the countdown was stopped, in which case
        // resumeCountDown or onResume has to route instead, and once the splash has routed
        // (finishing) or been destroyed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasStoppedCountDown && !isFinishing() && !isDestroyed())
                    letsGo();
            }
        }, 1300);
    }

    private void letsGo() {
        Bundle args = getIntent().getExtras();
        // Push extras pick the target: a "squran.verse" key opens the Quran screen with all
        // extras, and a "news_item" key opens that item's detail. Any other extras, or none at
        // all, take the normal start.
        if (args != null) {
            //Quran
            if (args.containsKey("squran.verse")) {
                AnalysticsHelper.report(getBaseContext(), "PushLaunched", "quran");
                SecondaryActivity.start(this, QuranFragment.class, args);
            }
            //News
            else if (args.containsKey("news_item")) {
                AnalysticsHelper.report(getBaseContext(), "PushLaunched", "news");
                NewsItem item = (NewsItem) args.getSerializable("news_item");
                // A news push whose item is null opens nothing, but the splash still finishes
                // below.
                if (item != null) {
                    NewsDetailActivity.Companion.start(this, item);
                }
            }
            else {
                generalStart();
            }
        } else {
            generalStart();
        }
        // Every route ends here, so the splash leaves the back stack, and a later timer or resume
        // finds it finishing.
        finish();
    }

    private void generalStart(){
        // First-time users go to login in guide mode; the flag is cleared by setNotFirstTime, not
        // here.
        if (mGeneralStorage.isFirstTime()) {
            startActivity(new Intent(this, LoginActivity.class).putExtra(LoginActivity.EXTRA_IS_IN_GUIDE, true));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Back presses are ignored; the splash leaves only through letsGo.
     */
    @Override
    public void onBackPressed() {
        //Disable back button
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void stopCountDown() {
        hasStoppedCountDown = true;
    }

    @Override
    public void resumeCountDown() {
        // Clears the stop flag and routes immediately, without waiting out any remaining delay.
        hasStoppedCountDown = false;
        letsGo();
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }
}
