/*
 * Base for screens that show today's prayer times and refresh them once a minute. When a view is
 * created, it loads today's rows from the database and starts a background timer thread. The
 * thread posts a tick to a main-thread handler each minute, and each tick hands the current set to
 * onTimeLoaded. Prayer-time events received through the event bus replace the set and redisplay
 * it. The timer and the bus registration both last from onCreateView to onDestroyView.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.galvinex.solat.common.entity.PrayTimeEvent;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BasePrayTimeFragment extends BaseSecondaryFragment {
    private PrayTimeHandler mHandler;
    protected TreeSet<PrayTimeEntity> mCurrentPrayTime;
    /**
     * Set true when a view's timer starts and false in onDestroyView.
     */
    private boolean isThreadRunning = true;

    /**
     * Holds the fragment weakly, so queued ticks do not keep a destroyed fragment alive. It is
     * created on the UI thread in onCreateView, so handleMessage runs on the main looper.
     */
    static class PrayTimeHandler extends Handler {
        private WeakReference<BasePrayTimeFragment> mRef;

        public PrayTimeHandler(BasePrayTimeFragment fragment) {
            super();
            mRef = new WeakReference<BasePrayTimeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BasePrayTimeFragment subFragment = mRef.get();
            if (subFragment != null)
                subFragment.displayTime();
        }
    }

    protected abstract int getContentView();

    protected abstract void initViews(View parent);

    protected abstract void onTimeLoaded(TreeSet<PrayTimeEntity> times);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView start");
        // The handler must exist before startThread, which captures it. initViews runs before
        // initData, so views are ready when onTimeLoaded is first called.
        mHandler = new PrayTimeHandler(this);
        View rootView = inflater.inflate(getContentView(), container, false);
        initViews(rootView);
        initData();
        startThread();
        // Registered per view and unregistered in onDestroyView, so the fragment receives events
        // only while it has a view.
        EventBus.getDefault().register(this);
        log("onCreateView end");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isThreadRunning = false;
        EventBus.getDefault().unregister(this);
        log("onDestroyView");
    }

    private void startThread() {
        isThreadRunning = true;
        final PrayTimeHandler handler = mHandler;
        new Thread() {
            public void run() {
                // The flag is checked only after each sleep and send, so one more tick can arrive
                // up to a minute after onDestroyView. A thread whose view was replaced ends there.
                while (isThreadRunning && handler == mHandler) {
                    int interval = 60 * 1000;
                    try {
                        sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A tick is still sent when the sleep is interrupted.
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();

    }

    private void initData() {
        log("init data start");
        String date = TimeUtil.getCurrentDate();
        // Selects the rows whose cDate equals today's date string. The TreeSet orders them by
        // PrayTimeEntity's natural order, and entries that compare equal collapse into one.
        List<PrayTimeEntity> dayPray = new Select().from(PrayTimeEntity.class).where("cDate = ?", date).execute();
        if (dayPray != null) {
            mCurrentPrayTime = new TreeSet<>();
            for (PrayTimeEntity entity : dayPray) {
                mCurrentPrayTime.add(entity);
            }
            displayTime();
        }
        log("init data end");
    }

    private void displayTime() {
        // Skips a null or empty set, so onTimeLoaded always receives at least one entry, possibly
        // the same set again on each tick.
        if (mCurrentPrayTime == null || mCurrentPrayTime.size() == 0) {
            return;
        }
        onTimeLoaded(mCurrentPrayTime);
    }

    /**
     * With the default thread mode this runs on the thread that posted the event. It keeps the
     * event's set itself rather than a copy.
     */
    @Subscribe
    public void onPrayTimeEvent(PrayTimeEvent event) {
        mCurrentPrayTime = event.mCurrentPrayTime;
        log("get event");
        displayTime();
    }
}
