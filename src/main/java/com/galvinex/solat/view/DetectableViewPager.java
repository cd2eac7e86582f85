/*
 * ViewPager whose swipe interception can be switched off. After letGo it never intercepts, so
 * children keep every touch, until intercept restores normal behaviour.
 */
package com.galvinex.solat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class DetectableViewPager extends ViewPager {
    private boolean needLetGo = false;

    public DetectableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        log("on intercept");
        if (!needLetGo) {
            int pc = ev.getPointerCount();
            log("pointer count: " + pc);
            // Only single-pointer events reach ViewPager's own interception; multi-touch returns
            // false, so the children receive it.
            if (pc <= 1) {
                try {
                    result = super.onInterceptTouchEvent(ev);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    public void letGo () {
        needLetGo = true;
    }

    public void intercept () {
        needLetGo = false;
    }

    private void log (String msg) {
        Log.d("DetectableViewPager", msg);
    }
}
