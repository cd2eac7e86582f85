/*
 * ListView that declines touch moves it judges horizontal or multi-touch by returning false from
 * onTouchEvent, so it does not scroll for them.
 */
package com.galvinex.solat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class InterceptableListView extends ListView {
	private float mLastX;
	private float mLastY;
	private int mDiffX;
	private int mDiffY;

	public InterceptableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Horizontal and vertical travel totals restart at each down event, measured from
				// its position.
				mDiffX = mDiffY = 0;
				mLastX = ev.getX();
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				log("pointer count:" + ev.getPointerCount());
				if (ev.getPointerCount() > 1) {
					// Multi-touch moves are refused outright, before any travel is counted.
					return false;
				}
				float curX = ev.getX();
				float curY = ev.getY();
				// Travel adds up absolute steps, so back-and-forth motion still grows the totals.
				// Each float step is truncated when added to the int total.
				mDiffX += Math.abs(curX - mLastX);
				mDiffY += Math.abs(curY - mLastY);
				mLastX = curX;
				mLastY = curY;
				log("differ:" + mDiffX + ", " + mDiffY);
				// leave mostly horizontal drags to the parent
				if (mDiffX > mDiffY) {
					return false;
				}
		}
		return super.onTouchEvent(ev);
	}

	private void log(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}
}
