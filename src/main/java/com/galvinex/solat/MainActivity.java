/*
 * Hosts the app's five bottom tabs, each shown as a fragment that replaces the current tab
 * fragment. onCreate binds and starts the prayer-time service, starts the sound service, runs a
 * version check and restores saved state. It then checks a tab, which fires the RadioGroup
 * listener that starts that tab's fragment. News is preloaded in the background, cached in
 * cachedNewsList, posted over EventBus and saved across recreation. The isDestroyed flag keeps
 * late callbacks from touching a finished activity. Lifecycle callbacks go to AnalysticsHelper,
 * and leaving with Back needs a second press within a short window.
 */
package com.galvinex.solat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvinex.solat.appwidget.AzanWidgetProvider;
import com.galvinex.solat.common.fragment.BaseComponentFragment;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.directory.DirectoryFragment;
import com.galvinex.solat.home.HomeFragment;
import com.galvinex.solat.home.hub.NewNewsEvent;
import com.galvinex.solat.internet.RequestProvider;
import com.galvinex.solat.newsfeed.NewsHomeFragment;
import com.galvinex.solat.parytime.PraySoundService;
import com.galvinex.solat.popular.PopularFragment;
import com.galvinex.solat.setting.SettingFragment;
import com.galvinex.solat.storage.GeneralStorage;

import common.AppThemeHelper;

import galvinex.com.common.version.CDNVersionChecker;
import galvinex.com.common.version.VersionEntity;
import galvinex.com.news.SettingManager;
import galvinex.com.news.components.NewsProvider;
import galvinex.com.news.entity.NewsItem;
import galvinex.com.news.entity.NewsListRsp;
import galvinex.com.news.entity.NewsListRspWrap;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends SupportActivity {

    /**
     * Intent extra that holds a bottom bar tab view id. It is read only when the activity starts
     * without saved state.
     */
    private static final String EXTRA_TAB = "extra.tab";



    /**
     * tabId should be one of the bottom bar RadioButton ids. An id the listener's switch does not
     * list starts no fragment.
     */
    public static void start(Context context, int tabId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TAB, tabId);
        context.startActivity(intent);
    }

    private RadioGroup mBottomBar;

    private GeneralStorage mStorage;

    private BasePrayTimeService mService;

    /**
     * Time of the last Back press that showed the exit toast. onBackPressed compares it against
     * DOUBLE_CLICK_WINDOW, which is in milliseconds.
     */
    private long lastBackPressedTime = 0;
    private static final int DOUBLE_CLICK_WINDOW = 1200;

    /**
     * Set in onDestroy and checked by the news callbacks, which can arrive after the activity has
     * finished.
     */
    private boolean isDestroyed = false;

    private static final String OUT_STATE_TAB = "out.state.tab";
    private static final String OUT_STATE_NEWS = "out.state.news";

    private View newsDot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.activity_main_v2);

        mStorage = new GeneralStorage(this);
        if (mStorage.isFirstTime()) {
            mStorage.setNotFirstTime();
        }

        AppThemeHelper.immerse(this);
        applyTheme();

        // The bottom bar and saved state are set up after this, and the tab check comes last, once
        // mBottomBar and cachedNewsList are ready.
        bindPrayTimeService();
        initBottomNav();
        checkCDNVersion();

        startService(new Intent(this, PraySoundService.class));

        // Must run before the tab is checked: it resets lastCheckedId and reloads cachedNewsList,
        // which the home tab is built from.
        restoreState(savedInstanceState);

        int tabId = R.id.main_tab_home;

        // After recreation the saved tab wins. Otherwise the intent's tab is used, with home as
        // the default, and news is preloaded only when the first tab is not the news tab.
        if (savedInstanceState != null) {
            tabId = getCheckedId(savedInstanceState);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                tabId = intent.getIntExtra(EXTRA_TAB, R.id.main_tab_home);
                if (tabId != R.id.main_tab_news) {
                    preloadNews();
                }
            }
        }

        // Fires onCheckedChanged, which starts the fragment. lastCheckedId is -1 here, so the
        // repeat guard does not drop the event.
        mBottomBar.check(tabId);
    }


    private void enableForTest() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log("on saved instance state");
        // Only the current top fragment is stored, keyed by its simple class name.
        saveFragments(outState);
        saveState(outState);
    }

    /**
     * The cached list is stored as a Serializable. A null list comes back as null and triggers a
     * new preload in restoreState.
     */
    private void saveState(Bundle outState) {
        outState.putInt(OUT_STATE_TAB, lastCheckedId);
        outState.putSerializable(OUT_STATE_NEWS, cachedNewsList);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Keeps the repeat guard in the tab listener from skipping the re-check that onCreate
        // makes after restore.
        lastCheckedId = -1;
        cachedNewsList = (ArrayList<NewsItem>) savedInstanceState.getSerializable(OUT_STATE_NEWS);
        // When no list was saved, news is fetched again so the home tab has data to show.
        if (null == cachedNewsList) {
            preloadNews();
        }
    }

    private void putFragment(Bundle outState, Fragment fragment) {
        if (fragment != null) {
            try {
                // FragmentManager.putFragment throws IllegalStateException for a fragment the
                // manager does not hold. The catch logs the exception so the rest of the state is
                // still saved.
                getSupportFragmentManager().putFragment(outState, fragment.getClass().getSimpleName(), fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveFragments(Bundle outState) {
        putFragment(outState, getTopFragment());
    }

    /**
     * Returns the fragment saved under the class's simple name, or else a new instance from the
     * no-arg constructor. Returns null if reflection fails.
     */
    private <T extends BaseComponentFragment> T restoreFragment(Bundle bundle, Class<T> clazz) {
        Fragment fragment = getSupportFragmentManager().getFragment(bundle, clazz.getSimpleName());
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return (T) fragment;
    }

    /**
     * Flags each tjList item with setTj(true) and inserts them, in order, at the front of list,
     * changing list in place. Example: list [a, b] with tjList [x, y] becomes [x, y, a, b]. Does
     * nothing when either list is null or tjList is empty.
     */
    private void arrangeData(List<NewsItem> list, List<NewsItem> tjList) {
        if (list == null || tjList == null || tjList.isEmpty()) {
            return;
        }
        for (NewsItem item : tjList) {
            item.setTj(true);
        }
        list.addAll(0, tjList);
    }

    /**
     * Posts the cached list to EventBus subscribers, unless the activity is destroyed or nothing
     * is cached.
     */
    private void onNewsLoaded() {
        if (isDestroyed) {
            return;
        }
        if (cachedNewsList != null) {
            EventBus.getDefault().post(new NewNewsEvent(cachedNewsList));
        }
    }

    /**
     * Requests news with 0L and the current language. hasNewLastTime is read before the request,
     * so the dot can show at once from the stored flag. The response updates that flag only when
     * it was false.
     */
    private void preloadNews() {
        final boolean hasNewLastTime = mStorage.hasNewNews();
        final String lang = SettingManager.getInstance(this).getStringLang();
        NewsProvider np = new NewsProvider();
        np.getNews(0L, lang,

                new Response.Listener<NewsListRspWrap>() {
                    @Override
                    public void onResponse(NewsListRspWrap newsList) {
                        if (newsList != null) {
                            NewsListRsp rsp = newsList.getData();
                            boolean hasNew = false;
                            List<NewsItem> list = rsp.getList();
                            // arrangeData changes list before it is cached, so the cache and the
                            // items saved below include the tj items. The cast requires the
                            // response list to be an ArrayList.
                            arrangeData(list, rsp.getTjList());
                            if (list != null && !list.isEmpty()) {
                                cachedNewsList = (ArrayList<NewsItem>) list;
                                onNewsLoaded();
                                for (NewsItem newsItem : list) {
                                    newsItem.setLang(lang);
                                    // An id above 0 from save() counts as new news. Once one is
                                    // found, later items are still saved but no longer tested.
                                    Long id = newsItem.save();
                                    if (!hasNew) {
                                        hasNew = id > 0;
                                        if (hasNew) {
                                            log("hasNew: " + newsItem.getTitle());
                                        }
                                    }
                                }
                            }
                            // If the flag was already set, the dot is already showing and the flag
                            // is left as it is. Only opening the news tab clears it.
                            if (!hasNewLastTime) {
                                mStorage.setHasNewNews(hasNew);
                                if (hasNew) {
                                    if (!isDestroyed) {
                                        newsDot.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    log("hasNew: NA");
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // Runs as soon as the request is issued, without waiting for the response.
        if (hasNewLastTime) {
            newsDot.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets the prompt's icon and texts, then supplies the check itself: the latest version is
     * fetched through RequestProvider and handed back through the checker's callback.
     */
    private void checkCDNVersion() {
        new CDNVersionChecker(this)
                .setIcon(R.drawable.icon_update)
                .setTitle(R.string.update_title)
                .setSubtitle(R.string.update_msg_gp)
                .setCallback(new CDNVersionChecker.OnNewVersionCheckCallback() {
                    @Override
                    public void checkNewVersion(final CDNVersionChecker.WhyTwoCallbacks callback) {
                        new RequestProvider().getNewVersion(new Response.Listener<VersionEntity>() {
                            @Override
                            public void onResponse(VersionEntity versionEntity) {
                                callback.onNewVersion(versionEntity);
                            }
                        });
                    }
                })
                .execute();
    }

    private void bindPrayTimeService() {
        Intent intent = new Intent(MainActivity.this, BasePrayTimeService.class);
        // With flags 0 the bind does not create the service. The startService call that follows
        // creates it, and the connection then receives the binder.
        bindService(intent, connection, 0);
        startService(intent);
    }

    /**
     * Stores the service once it is bound. mService stays null until then, and a disconnect leaves
     * the old reference in place, so getService callers must handle null.
     */
    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log("serviec connected ");

            BasePrayTimeService.LocalBinder binder = (BasePrayTimeService.LocalBinder) service;
            mService = binder.getService();
        }
    };

    public BasePrayTimeService getService() {
        return mService;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalysticsHelper.onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalysticsHelper.onStart(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalysticsHelper.onPause(this);
        // Each pause also asks AzanWidgetProvider to refresh the home screen widgets.
        AzanWidgetProvider.notifyAppWidget(this);
    }

    /**
     * Switches tabs the way a tap would: performClick checks the button, which runs the tab
     * listener. Ids not found in the bar are ignored.
     */
    public void gotoTab(@IdRes int tabId) {
        View view = mBottomBar.findViewById(tabId);
        if (view != null) {
            view.performClick();
        }
    }

    private void applyTheme() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M), so older versions keep the
        // default status bar. OR-ing with the current value keeps flags already set, such as those
        // from immerse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            final int uiVisibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(
                    uiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    private int getCheckedId(Bundle savedInstanceState) {
        return savedInstanceState.getInt(OUT_STATE_TAB, R.id.main_tab_home);
    }

    /**
     * Last tab id the listener handled. -1 means none, so the next check is always handled.
     */
    private int lastCheckedId = -1;

    /**
     * News from the last preload, handed to HomeFragment and saved in instance state. It stays
     * null until a response arrives.
     */
    private ArrayList<NewsItem> cachedNewsList = null;

    private void initBottomNav() {
        newsDot = findViewById(R.id.news_dot);
        mBottomBar = (RadioGroup) findViewById(R.id.main_tab_group);
        mBottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Repeat events for the same id are dropped so a tab's fragment is not rebuilt.
                if (lastCheckedId == checkedId) {
                    return;
                }
                lastCheckedId = checkedId;
                log("checked:" + checkedId);

                // ignore the change event of a button that is being unchecked
                final View view = group.findViewById(checkedId);
                // lastCheckedId is already updated when this guard returns for a button that is
                // not checked.
                if (view != null && view instanceof RadioButton && !((RadioButton) view).isChecked()) {
                    return;
                }
                switch (checkedId) {
                    case R.id.main_tab_home:
                        startWithClear(HomeFragment.getInstance(cachedNewsList));
                        break;
                    case R.id.main_tab_popular:
                        startWithClear(new PopularFragment());
                        break;
                    case R.id.main_tab_news:
                        // Opening the news tab clears both the dot and the stored new-news flag.
                        newsDot.setVisibility(View.GONE);
                        mStorage.setHasNewNews(false);
                        startWithClear(new NewsHomeFragment());
                        break;
                    case R.id.main_tab_directory:
                        startWithClear(new DirectoryFragment());
                        break;
                    case R.id.main_tab_setting:
                        startWithClear(new SettingFragment());
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected int setContainerId() {
        return R.id.main_place_holder;
    }

    public void back(View view) {
        pop();
    }

    /**
     * popTo with true pops the bottom fragment as well as everything above it, then the new
     * fragment starts, so only one tab fragment is left. With no bottom fragment, as on the first
     * tab check, it just starts.
     */
    private void startWithClear(SupportFragment fragment) {
        SupportFragment bottom = getBottomFragment();
        if (bottom == null) {
            start(fragment);
        } else {
            log("===========start with clear==========");
            logFragments();
            log("pop to bottom: " + bottom.getClass().getSimpleName());
            log("start: " + fragment.getClass().getSimpleName());
            popTo(bottom.getClass(), true);
            start(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Example with the 1200 ms window: a press at t=5000 shows the toast and stores 5000. A
        // second press at 6000 (1000 ms later) exits, while one at 6300 shows the toast again.
        if (System.currentTimeMillis() - lastBackPressedTime > DOUBLE_CLICK_WINDOW) {
            lastBackPressedTime = System.currentTimeMillis();

            Toast.makeText(this, R.string.double_click_to_quick, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isDestroyed = true;

        // Unbinding and then stopping ends the prayer-time service that onCreate both bound and
        // started.
        unbindService(connection);
        stopService(new Intent(this, BasePrayTimeService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to the fragment currently on top.
        Fragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
