/*
 * Base for detail screens that page through a list by horizontal swipes and resize text by
 * pinching. Each page keeps its list and position in its arguments. A swipe builds the
 * neighbouring page through getFragment and replaces the current page with it. It passes a flag
 * that the new page reads in onCreate to pick its entry animation. Touches on the first ListView
 * or ScrollView in the layout, or on the root view if there is none, go to a fling detector and a
 * pinch detector. The pinch scale is passed to onTextSizeChange and saved to storage when the
 * pinch ends.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.galvinex.solat.AnalysticsHelper;

import galvinex.com.news.detail.scaleable.ITextChange;

import java.io.Serializable;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.anim.ReverseHorizontalAnimator;

public abstract class BaseGestureControlFragment<T extends SupportFragment> extends
        BaseSecondaryFragment implements ITextChange {
    /**
     * Minimum horizontal travel in pixels, and maximum duration in milliseconds, for a fling to
     * count as a page swipe.
     */
    public static final int FLING_MIN_DISTANCE = 150;
    public static final int FLING_MAX_TIME_GAP = 200;

    public static final String EXTRA_FLAG = "flag";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_DATA = "extra_data";
    public static final int FLAG_NONE = 0;
    public static final int FLAG_NEXT = 1;
    public static final int FLAG_PREV = 2;
    /**
     * Position of this page in getList(). previous and next change it in place before building the
     * neighbouring page.
     */
    protected int mIndex = 0;
    private int mFlag = FLAG_NONE;
    /**
     * Running text scale, loaded from storage in onCreate and kept between 0.75 and 1.25 by
     * onScale.
     */
    private float mScale = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so getArguments must be non-null. A missing
        // index defaults to 1, not 0. mGeneralStorage exists only after super.onCreate creates it,
        // so the scale is loaded last.
        Bundle bundle = getArguments();
        mIndex = bundle.getInt(EXTRA_INDEX, 1);
        mFlag = bundle.getInt(EXTRA_FLAG, FLAG_NONE);
        super.onCreate(savedInstanceState);
        mScale = mGeneralStorage.getTextSizeChange();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addGestureControl(view);
    }

    ScaleGestureDetector.OnScaleGestureListener scaleGestureListener =
            new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                    // The detector's factor is relative to the previous event, so it is multiplied
                    // into the running scale. For example, 1.2 times 1.1 gives 1.32, which is
                    // clamped to 1.25.
                    mScale *= scaleGestureDetector.getScaleFactor();
                    if (mScale < 0.75f) {
                        mScale = 0.75f;
                    }
                    if (mScale > 1.25) {
                        mScale = 1.25f;
                    }
                    onTextSizeChange(mScale);
                    log("pinch: " + mScale);
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                    log("pinch end");
                    // Storage is written once per pinch rather than on every scale step.
                    AnalysticsHelper.report(getContext(), "ChangeFontSize", "" + mScale);
                    mGeneralStorage.setTextSizeChange(mScale);
                }
            };

    /**
     * Replaces any touch listener already set on the target view.
     */
    private void addGestureControl(View view) {
        //listen to gesture
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), gestureListener);
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getActivity(), scaleGestureListener);
        if (view != null) {
            View listView = lookForListView(view);
            if (listView == null) {
                log("ListView not found");
                listView = view;
            } else {
                log("ListView found");
            }
            listView.setOnTouchListener(new View.OnTouchListener() {
                private boolean firstTime = true;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean captured = false;
                    // Only two-finger events reach the pinch detector, while the fling detector
                    // sees every event. Returning true while more than one pointer is down
                    // consumes multi-touch, so the list does not scroll during a pinch.
                    // Single-finger events return false and still scroll the list normally.
                    if (motionEvent.getPointerCount() == 2) {
                        scaleGestureDetector.onTouchEvent(motionEvent);
                    }
                    gestureDetector.onTouchEvent(motionEvent);
                    if (motionEvent.getPointerCount() > 1) {
                        captured = true;
                    } else {
                        captured = false;
                    }
                    return captured;
                }
            });
        }
    }

    /**
     * Depth-first, pre-order search that returns the first ListView or ScrollView it finds, or
     * null when the tree has none.
     */
    private View lookForListView(View view) {
        if ((view instanceof ListView) || (view instanceof ScrollView)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                View candidate = lookForListView(child);
                if (candidate != null) {
                    return candidate;
                }
            }
        }
        return null;
    }

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            log("onFling");
            // Rejects missing events and mostly vertical motion, so ordinary list scrolling never
            // turns the page.
            if (e1 == null || e2 == null || (Math.abs(e1.getY() - e2.getY()) > Math
                    .abs(e1.getX() - e2.getX()))) {
                return false;
            }
            // Flings lasting 200 ms or more are ignored. For example, x moving from 400 to 200 in
            // 120 ms with 30 px vertical travel gives 400 − 200 = 200 > 150, so next() runs.
            if (e2.getEventTime() - e1.getEventTime() >= FLING_MAX_TIME_GAP) {
                return false;
            }
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
                AnalysticsHelper.report(getContext(), "Swipe", "position", "next");
                next();
            }
            if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
                AnalysticsHelper.report(getContext(), "Swipe", "position", "previous");
                previous();
            }
            // The touch listener ignores this return value and decides consumption by pointer
            // count alone.
            return false;
        }
    };

    public static Bundle getArgs(List list, int index) {
        return getArgs(list, index, FLAG_NONE);
    }

    /**
     * The list is stored as a Serializable, so its runtime type must implement Serializable or the
     * cast throws ClassCastException.
     */
    public static Bundle getArgs(List list, int index, int flag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DATA, (Serializable) list);
        bundle.putInt(EXTRA_INDEX, index);
        bundle.putInt(EXTRA_FLAG, flag);
        return bundle;
    }

    /**
     * getFragment receives the bundle, and the same bundle is then set as the new fragment's
     * arguments.
     */
    public T getInstance(List list, int index, int flag) {
        Bundle bundle = getArgs(list, index, flag);
        T fragment = getFragment(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected abstract T getFragment(Bundle bundle);

    /**
     * At position 0 or below, the page is popped instead. Otherwise mIndex is decremented first,
     * and the current page is replaced by one flagged to slide in reversed.
     */
    public void previous() {
        if (mIndex <= 0) {
            pop();
        } else {
            startWithFinish(getInstance(getList(), --mIndex, FLAG_PREV));
        }
    }

    /**
     * At the last position nothing happens. An empty list also does nothing, because mIndex is
     * never below -1.
     */
    public void next() {
        if (mIndex < getList().size() - 1) {
            startWithFinish(getInstance(getList(), ++mIndex, FLAG_NEXT));
        }
    }

    protected abstract List<?> getList();

    /**
     * The flag from the arguments picks the entry animation: a plain open slides vertically, next
     * slides horizontally and previous slides horizontally in reverse. Unknown flags fall back to
     * vertical.
     */
    @Override
    protected FragmentAnimator onCreateFragmentAnimation() {
        FragmentAnimator resultAnimator = null;
        switch (mFlag) {
            case FLAG_NONE:
            default:
                resultAnimator = new DefaultVerticalAnimator();
                break;
            case FLAG_NEXT:
                resultAnimator = new DefaultHorizontalAnimator();
                break;
            case FLAG_PREV:
                resultAnimator = new ReverseHorizontalAnimator();
                break;
        }
        return resultAnimator;
    }
}
