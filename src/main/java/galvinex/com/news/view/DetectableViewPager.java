/*
 * Extends ViewPager so it can refuse to take over touch gestures. After letGo, interception always
 * returns false until intercept clears the flag. Events with more than one pointer are never
 * intercepted.
 */
package galvinex.com.news.view;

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
        log("on intercept");
        if (needLetGo) {
            return false;
        }

        int pointerCount = ev.getPointerCount();
        log("pointer count: " + pointerCount);
        // only handle at most 1
        if (pointerCount > 1) {
            return false;
        }

        // If the superclass throws IllegalArgumentException, the trace is printed and the event is
        // treated as not intercepted, so the touch still goes to the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void letGo() {
        needLetGo = true;
    }

    public void intercept() {
        needLetGo = false;
    }

    private void log(String msg) {
        Log.d("DetectableViewPager", msg);
    }
}
