/*
 * Builds the home screen: a cover-flow pager of today's prayer times, a countdown and per-prayer
 * sound toggle for the selected page, a grid of feature shortcuts, the Hijri date, a background
 * chosen by clock time or weather, and an optional news hub child fragment. Prayer times come from
 * the local database for today's date, or else are requested from the prayer-time service and
 * delivered later as bus events. The fragment is registered on the event bus and bound to the
 * sound service from onCreateView until onDestroyView. Pager page indexes equal positions in the
 * iteration order of mCurrentPrayTime, so every lookup goes through toArray().
 */
package com.galvinex.solat.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.common.entity.LocationChangeEvent;
import com.galvinex.solat.common.entity.PrayTimeEvent;
import com.galvinex.solat.common.entity.PrayTimeLoadingFailedEvent;
import com.galvinex.solat.common.fragment.BaseComponentFragment;
import com.galvinex.solat.common.secondary.SecondaryActivity;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.home.hub.HubRemoveEvent;
import com.galvinex.solat.home.hub.NewNewsEvent;
import com.galvinex.solat.home.hub.NewsHubFragment;
import com.galvinex.solat.parytime.PraySoundEvent;
import com.galvinex.solat.parytime.PraySoundService;
import com.galvinex.solat.parytime.PraySoundStorage;
import com.galvinex.solat.qibla.QiblaFragment;
import com.galvinex.solat.qibla.QiblatUtils;
import com.galvinex.solat.setting.MethodActivity;
import com.galvinex.solat.setting.ThemeChangeEvent;
import com.galvinex.solat.util.HijriCalendarDate;
import com.galvinex.solat.util.TimeUtil;
import com.galvinex.solat.util.TranslateUtil;

import galvinex.com.news.entity.NewsItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import me.crosswall.lib.coverflow.CoverFlow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import obnotra.WeatherInfo;
import obnotra.YahooWeather;
import obnotra.YahooWeatherInfoListener;

public class HomeFragment extends BaseComponentFragment {

    /**
     * Milliseconds for both delayed posts: the first pager selection and the first Qibla pointer
     * update.
     */
    private static final int DELAY = 500;
    private ViewPager mPrayTimePager;
    private TextView mMinsToTv, mDateTv;
    private ImageView mSoundIcon, mBackground;
    private PraySoundStorage mPraySound;
    private HomeGridAdapter mGridAdapter;
    /**
     * Sorted set, so its iteration order fixes which prayer sits on which pager page; null until
     * times are loaded from the database or a PrayTimeEvent.
     */
    protected TreeSet<PrayTimeEntity> mCurrentPrayTime;
    /**
     * Index into mCurrentPrayTime's iteration order of the selected page, updated only in
     * onPageSelected.
     */
    private int mCurrentPage;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Stays null until the service connection reports a running service.
     */
    private PraySoundService mService;
    /**
     * Once set, later news no longer brings the hub back for the life of this fragment.
     */
    private boolean newsHubHasRemoved = false;
    private NewsHubFragment newsHubFragment;
    private YahooWeather mYahooWeather = YahooWeather.getInstance(5000, 5000, true);

    /**
     * Packs the news list into the arguments under "news", which onViewCreated reads back.
     */
    public static HomeFragment getInstance(ArrayList<NewsItem> news) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("news", news);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log("onCreateView");
        // Created before initView because setSoundIcon reads it as soon as a page is selected.
        mPraySound = new PraySoundStorage(getContext());
        View view = inflater.inflate(R.layout.fragment_home_v2, container, false);
        // Must run before initData, since displayTime needs the pager and its page listener.
        initView(view);
        initData();
        checkPlaying();
        syncWeather();
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the list stored by getInstance; the hub is shown here, once the fragment's view
        // exists.
        ArrayList<NewsItem> list = (ArrayList<NewsItem>) getArguments().getSerializable("news");
        onNewsLoaded(list);
    }


    @Override
    public void onDestroyView() {
        log("onDestroyView");
        super.onDestroyView();
        // Unbinds the connection from checkPlaying and leaves the bus joined in onCreateView, so
        // no events arrive after the views are gone.
        getActivity().unbindService(mPraySoundConnection);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The time-based image is set first, so a background shows even without location permission or
     * while the weather query is pending.
     */
    private void syncWeather() {
        setBackgroundByTime();
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mYahooWeather.setNeedDownloadIcons(false);
            mYahooWeather.setUnit(YahooWeather.UNIT.CELSIUS);
            mYahooWeather.setSearchMode(YahooWeather.SEARCH_MODE.GPS);
            mYahooWeather.queryYahooWeatherByGPS(getContext(), new YahooWeatherInfoListener() {
                @Override
                public void gotWeatherInfo(WeatherInfo weatherInfo) {
                    if (weatherInfo != null) {
                        int code = weatherInfo.getCurrentCode();
                        // Codes inside these two ranges pick the storm image; any other code falls
                        // back to the time-based image, and a null result leaves the current
                        // image.
                        if (((code >= 0 && code <= 4) || (code >= 37 && code <= 39))) {
                            mBackground.setImageResource(R.drawable.bg_storm);
                        } else {
                            setBackgroundByTime();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Checks thresholds from the latest down, so the first one the time passes wins: a time past
     * 18:00 but not past 20:00 gets the evening image, and a time not past 06:00 falls through to
     * the night image.
     */
    private void setBackgroundByTime() {
        String currentTime = TimeUtil.getCurrentTime();
        if (TimeUtil.isLarge(currentTime, "20:00")) {
            mBackground.setImageResource(R.drawable.bg_cloudy_night);
        } else if (TimeUtil.isLarge(currentTime, "18:00")) {
            mBackground.setImageResource(R.drawable.bg_cloudy_evening);
        } else if (TimeUtil.isLarge(currentTime, "10:00")) {
            mBackground.setImageResource(R.drawable.bg_cloudy_noon);
        } else if (TimeUtil.isLarge(currentTime, "06:00")) {
            mBackground.setImageResource(R.drawable.bg_cloudy_morning);
        } else {
            mBackground.setImageResource(R.drawable.bg_cloudy_night);
        }
    }

    private void checkPlaying() {
        // Flag 0 does not create the service, so the connection only completes once the service
        // has been started elsewhere.
        getActivity().bindService(new Intent(getActivity(), PraySoundService.class),
                mPraySoundConnection, 0);
    }

    private void initView(View view) {
        mSoundIcon = (ImageView) view.findViewById(R.id.home_sound_icon);
        mPrayTimePager = (ViewPager) view.findViewById(R.id.home_pray_time_pager);
        mMinsToTv = (TextView) view.findViewById(R.id.home_mins_to_tv);
        mDateTv = (TextView) view.findViewById(R.id.home_date_tv);
        mBackground = (ImageView) view.findViewById(R.id.home_background);

        GridView gridView = (GridView) view.findViewById(R.id.home_grid);
        mGridAdapter = new HomeGridAdapter(getActivity());

        gridView.setAdapter(mGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeGridItem item = (HomeGridItem) parent.getItemAtPosition(position);
                // Items without a target do nothing on tap.
                if (item.target != null) {
                    SecondaryActivity.start(getActivity(), item.target, null);
                }
            }
        });

        mSoundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against taps before any times are loaded or while mCurrentPage is out of
                // the set's range.
                if (mCurrentPrayTime != null &&  mCurrentPage >= 0 &&  mCurrentPage < mCurrentPrayTime.size()) {
                    PrayTimeEntity entity = (PrayTimeEntity) mCurrentPrayTime.toArray()[mCurrentPage];
                    // flip toggles the stored setting for this prayer key and returns the new
                    // state; only muting is reported to analytics.
                    boolean isSoundOn = new PraySoundStorage(getContext()).flip(entity.key);
                    if (!isSoundOn) {
                        AnalysticsHelper.report(getContext(), "AzanSetting", "mute", entity.key);
                    }
                    mSoundIcon.setImageResource(isSoundOn ? R.drawable.ic_sound_on_white : R.drawable.ic_sound_off_white);
                    // Lets the service react to the new setting for this prayer; mService stays null
                    // while no running service has connected, and then nothing is playing.
                    if (mService != null) {
                        mService.triggerPlayingSound(entity);
                    }
                }
            }
        });

        // Lets neighbouring pages draw outside the pager's bounds so the cover-flow side pages
        // stay visible.
        mPrayTimePager.setClipChildren(false);
        // Keeps up to ten pages on each side alive, so pages are not recreated while swiping.
        mPrayTimePager.setOffscreenPageLimit(10);
        mPrayTimePager.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                // Safe only because the pager has pages only after displayTime filled the adapter
                // from this set.
                PrayTimeEntity entity = (PrayTimeEntity) mCurrentPrayTime.toArray()[position];
                setMinsTo(entity);
                setSoundIcon(entity);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            private void setMinsTo(PrayTimeEntity entity) {
                // When hasPaused is set, the countdown keeps its old text.
                if (!hasPaused) {
                    // A negative result means the prayer has passed and the text is cleared.
                    // Example: 135 minutes gives hour 2 and min 15 for main_hour_to; 45 minutes
                    // gives hour 0, so main_mins_to shows 45.
                    int minsTo = TimeUtil.minsTo(entity.value);
                    if (minsTo < 0) {
                        mMinsToTv.setText("");
                    } else {
                        int hour = minsTo / 60;
                        int min = minsTo % 60;
                        if (hour == 0) {
                            mMinsToTv.setText(String.format(getString(R.string.main_mins_to), minsTo));
                        } else {
                            mMinsToTv.setText(String.format(getString(R.string.main_hour_to), hour, min));
                        }
                    }
                }
            }
        });
        // Side pages are drawn at 60% scale with the dimension resource as page margin.
        new CoverFlow.Builder()
                .with(mPrayTimePager)
                .scale(0.6f)
                .pagerMargin(getResources().getDimension(R.dimen.home_pray_time_pager_margin))
                .spaceSize(0f)
                .build();
    }

    private void setSoundIcon(PrayTimeEntity entity) {
        if (entity != null) {
            // The stored on/off state for the prayer's key picks the icon; a null entity leaves
            // the icon unchanged.
            mSoundIcon.setImageResource(mPraySound.get(entity.key) ? R.drawable.ic_sound_on_white : R.drawable.ic_sound_off_white);
        }
    }

    private void initData() {
        String currentDate = TimeUtil.getCurrentDate();
        // Only rows whose cDate equals today's date string count as today's times.
        List<PrayTimeEntity> list = new Select().from(PrayTimeEntity.class).where("cDate = ?", currentDate).execute();
        if (list == null || list.size() == 0) {
            log("get no pray time");
            // With no stored times, a request goes to the prayer-time service in automatic mode
            // behind an uncancellable progress bar; a PrayTimeEvent or PrayTimeLoadingFailedEvent
            // hides it. With no service, nothing is loaded and no progress is shown.
            BasePrayTimeService service = getPrayTimeService();
            if (service != null) {
                mGeneralStorage.setAutomatic(true);
                showUncancellableProgressBar();
                service.onAutomatic();
            }
        } else {
            log("get pray time ya");
            mCurrentPrayTime = new TreeSet<>();
            for (PrayTimeEntity entity : list) {
                mCurrentPrayTime.add(entity);
            }
            displayTime();
        }
        setDateTv();
        // Sets the first Qibla pointer from the last stored location; later changes arrive as
        // LocationChangeEvent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetPointer(mGeneralStorage.getLastKnownLocation());
            }
        }, DELAY);
    }

    private void setDateTv() {
        // The stored Hijri adjustment is passed in with today's calendar.
        String muslimCal = HijriCalendarDate.getSimpleDate(Calendar.getInstance(), mGeneralStorage.getHijriAdjustValue());
        mDateTv.setText(muslimCal);
    }

    private void displayTime() {
        if (mCurrentPrayTime != null && mCurrentPrayTime.size() != 0) {
            displayTime(mCurrentPrayTime);
        }
    }

    public void displayTime(TreeSet<PrayTimeEntity> list) {
        // A fresh adapter on each call, so every page is rebuilt from the new set.
        PrayTimeAdapter adapter = new PrayTimeAdapter(getActivity());
        mPrayTimePager.setAdapter(adapter);
        adapter.setData(list);
        int index = 0;
        // Selects the first entry whose time is later than now, the next prayer; if all have
        // passed no page is selected here, and the countdown and sound icon are not refreshed by
        // this call.
        for (PrayTimeEntity entity : list) {
            if (TimeUtil.isLarge(entity.value, TimeUtil.getCurrentTime())) {
                selectPrayTime(index);
                break;
            }
            index++;
        }
    }

    /**
     * Delayed so the new adapter's pages exist before scrolling to them. The pager reports only a
     * change of page, so the page it already shows is reported here.
     */
    private void selectPrayTime(final int index) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean samePage = mPrayTimePager.getCurrentItem() == index;
                mPrayTimePager.setCurrentItem(index, true);
                if (samePage) {
                    mPageChangeListener.onPageSelected(index);
                }
            }
        }, DELAY);
    }

    @Subscribe
    public void onHubRemoveEvent(HubRemoveEvent event) {
        removeNewsHub();
    }

    @Subscribe
    public void onNewNews(NewNewsEvent event) {
        if (event.getList() != null) {
            onNewsLoaded(event.getList());
        }
    }

    @Subscribe
    public void onPrayTimeFailedEvent(PrayTimeLoadingFailedEvent event) {
        log("get pray time failed");
        // Subscribers run on the posting thread by default, so the dialog and progress update are
        // moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.location_failed_title)
                        .setMessage(R.string.location_failed_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK opens the settings screen where the user can pick a method
                                // instead of automatic detection.
                                startActivity(new Intent(getActivity(), MethodActivity.class));
                            }
                        }).show();

            }
        });
    }

    @Subscribe
    public void onLocationChanged(LocationChangeEvent event) {
        log("get location event");
        resetPointer(event.location);
    }

    @Subscribe
    public void onPraySoundEvent(PraySoundEvent event) {
        // Both branches only refresh the icon on screen; the stored sound setting is changed
        // elsewhere.
        if (event.getMuteAll()) {
            muteAll();
        } else {
            flip(event.getId());
        }
    }

    @Subscribe
    public void onPrayTimeEvent(PrayTimeEvent event) {
        log("get pray time event");
        // Replaces the whole set; the pager gets a new adapter and moves to the next prayer.
        mCurrentPrayTime = event.mCurrentPrayTime;
        displayTime();
        hideProgressBar();
    }

    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        // The theme changes the grid icons, so the items are rebuilt from the provider.
        mGridAdapter.resetData();
    }

    class PrayTimeAdapter extends PagerAdapter {

        private Context context;
        private Set<PrayTimeEntity> data;
        private TranslateUtil translateUtil;

        PrayTimeAdapter(Context context) {
            this.context = context;
            this.translateUtil = new TranslateUtil(context);
        }

        /**
         * The pager reads data by position, so it must be set before pages are instantiated;
         * getCount returns 0 while it is null.
         */
        public void setData(Set<PrayTimeEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_pray_time, container, false);
            TextView prayTimeNameTv = (TextView) view.findViewById(R.id.home_pray_time_name);
            TextView prayTimeValueTv = (TextView) view.findViewById(R.id.home_pray_time_value);
            // Converts the set to an array on each call and indexes it by position, matching the
            // page order used elsewhere.
            PrayTimeEntity entity = (PrayTimeEntity) data.toArray()[position];
            prayTimeNameTv.setText(translateUtil.getPrayerKey(entity.key).toUpperCase());
            prayTimeValueTv.setText(TimeUtil.formatTime12(entity.value).toUpperCase());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }
    }

    class HomeGridAdapter extends BaseAdapter {

        private List<HomeGridItem> mData;
        private Context mContext;
        private ImageView directionIv;
        private long lastDirectionSetTime;

        HomeGridAdapter(Context context) {
            mContext = context;
            mData = HomeGridsProvider.provide(context);
        }

        void startRotation(float degree) {
        }

        void resetData() {
            // Refills the same list in place, so the adapter keeps its reference and only notifies
            // the grid.
            mData.clear();
            mData.addAll(HomeGridsProvider.provide(mContext));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public HomeGridItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cell views are reused; only icon and text are rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_grid, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.home_grid_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.home_grid_text);
            // Remembers the icon of the Qibla cell, the grid item whose target is QiblaFragment.
            if (QiblaFragment.class.equals(getItem(position).target)) {
                this.directionIv = icon;
            }
            icon.setImageResource(getItem(position).drawable);
            textView.setText(getItem(position).string);
            return convertView;
        }
    }

    /**
     * Refreshes the sound icon only when the id belongs to a loaded prayer and that prayer is on
     * the selected page; the stored setting is not changed here.
     */
    void flip(Long id) {
        log("flip: " + id);
        if (mCurrentPrayTime == null) {
            return;
        }
        // Compares database ids, not prayer keys, so stale ids from another day match nothing.
        for (PrayTimeEntity entity : mCurrentPrayTime) {
            log("checking: " + entity.getAAId());
            if (entity.getAAId().equals(id)) {
                checkCurrent(id);
                break;
            }
        }
    }

    void checkCurrent(Long id) {
        if (mCurrentPage >= 0 && mCurrentPage < mCurrentPrayTime.size()) {
            PrayTimeEntity current = (PrayTimeEntity) mCurrentPrayTime.toArray()[mCurrentPage];
            log("current: " + current.getAAId());
            if (id.equals(current.getAAId())) {
                setSoundIcon(current);
            }
        }
    }

    /**
     * Only the selected page shows an icon, so refreshing it from storage is enough after all
     * sounds are muted.
     */
    void muteAll() {
        if (mCurrentPrayTime != null && mCurrentPage >= 0 && mCurrentPage < mCurrentPrayTime.size()) {
            PrayTimeEntity current = (PrayTimeEntity) mCurrentPrayTime.toArray()[mCurrentPage];
            setSoundIcon(current);
        }
    }

    private void resetPointer(Location location) {
        // The pointer is updated only for theme 0; other themes skip the direction calculation.
        if (mGeneralStorage.getTheme() == 0) {
            double direction = QiblatUtils.caculateDirection(location);
            mGridAdapter.startRotation((float) direction);
        }
    }

    private ServiceConnection mPraySoundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Requires the binder to be PraySoundService's LocalBinder, which gives direct access
            // to the service instance.
            mService = ((PraySoundService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Each call replaces whatever fragment sits in the hub placeholder with a new hub for this
     * list, unless the hub was removed or the stored setting disables it.
     */
    public void onNewsLoaded(ArrayList<NewsItem> list) {
        log("on news loaded");

        if (!this.newsHubHasRemoved && this.mGeneralStorage.isNewsHubEnable()) {

            this.newsHubFragment = NewsHubFragment.Companion.getInstance(list);
            this.getFragmentManager()
                    .beginTransaction().replace(R.id.hub_place_holder, newsHubFragment)
                    .commit();
        }
    }

    private void removeNewsHub() {
        // The flag is set first so news arriving after removal is ignored by onNewsLoaded.
        this.newsHubHasRemoved = true;
        this.getFragmentManager()
                .beginTransaction()
                .remove(this.newsHubFragment)
                .commit();
    }
}
