/*
 * LinearLayout that takes a gesture from its children when it becomes multi-touch, or when it is a
 * mostly horizontal fling longer than 150 pixels. Every other intercept call is fed to a
 * GestureDetector whose listener returns true only from onFling, so all other gestures stay with
 * the children.
 */
package com.galvinex.solat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptableLinearLayout extends LinearLayout {
	private float mLastX;
	private float mLastY;
	private int mDiffX;
	private int mDiffY;
	/**
	 * Every callback except onFling returns false or does nothing, so the detector reports true
	 * only for a qualifying fling.
	 */
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// For example, moving from x 100 to x 300 with a 40-pixel vertical change qualifies,
			// while 100 to 220 does not, since 120 is under 150.
			log("onFling");
			if (e1 != null) {
				log("e1:" + e1.getX() + ", " + e1.getY());
			}
			if (e2 != null) {
				log("e2:" + e2.getX() + ", " + e2.getY());
			}
			// intercept only a mostly horizontal fling longer than 150px
			return !(e1 == null || e2 == null) && (Math.abs(e1.getY() - e2.getY()) <= Math.abs(e1.getX() - e2.getX())) && Math.abs(e1.getX() - e2.getX()) > 150;
		}
	};
	private GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);

	public InterceptableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Position tracking restarts at each new gesture; the down event then also reaches
				// the detector, which needs it to recognise a later fling.
				mDiffX = mDiffY = 0;
				mLastX = ev.getX();
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				log("pointer count:" + ev.getPointerCount());
				// A second finger makes the layout take the gesture at once, and this event is not
				// fed to the detector.
				if (ev.getPointerCount() > 1) {
					return true;
				}
		}
		return gestureDetector.onTouchEvent(ev);
	}

	private void log(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}
}
