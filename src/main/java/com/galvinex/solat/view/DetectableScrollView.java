/*
 * ScrollView that passes raw scroll changes to one listener and, on each change, reports to a
 * second listener where the visible bottom edge has reached, along with the content height minus a
 * view tagged "exclude". The tagged view is looked up on the first scroll and kept. If none is
 * found, the lookup repeats on later scrolls, and its height counts as 0.
 */
package com.galvinex.solat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class DetectableScrollView extends ScrollView {
	
	private OnScrollListener mOnScrollListener;
	private OnScrollChangedListener mOnScrollChangedListener;
	private View excludedView;
	
	public DetectableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
		int childCount = getChildCount();
		if (childCount > 0) {
			View lastChild = getChildAt(childCount - 1);
			if (excludedView == null) {
				excludedView = findViewWithTag("exclude");
			}
			// Scroll offset plus viewport height, the content y at the visible bottom edge; for
			// example, t 300 with a height of 800 gives 1100.
			int bottom = t + getHeight();
			int excludedHeight = excludedView == null ? 0 : excludedView.getHeight();
			// Content height without the excluded view, so a listener can tell when bottom has
			// passed the rest of the content.
			int heightExcludeComments = lastChild.getHeight() - excludedHeight;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(bottom, heightExcludeComments, excludedHeight);
			}
		}
	}

	private void log (String msg) {
		Log.d("ScrollView", msg);
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}
	
	public interface OnScrollListener {
		void onScroll(int scrollY, int heightExcludeComments, int excludedHeight);
	}
	
	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
