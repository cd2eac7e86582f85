/*
 * Extends ScrollView so it can report scrolling to up to two listeners, each set through its own
 * setter and skipped while null. On every scroll change the raw offsets go to the first listener.
 * When there is at least one child, the second listener gets the viewport's bottom edge and the
 * last child's height split into the part before the view tagged "exclude" and that view's own
 * height.
 */
package galvinex.com.news.view;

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
            // The last child is measured; a ScrollView normally hosts a single direct child, so
            // this is that child.
            View view = getChildAt(childCount - 1);

            // A found tagged view is cached; while none exists, the lookup repeats on every
            // scroll.
            if (excludedView == null) {
                excludedView = findViewWithTag("exclude");
            }

            // Example: t=300 and height 800 give bottom 1100. With a 2000-tall child and a
            // 500-tall excluded view, heightExcludeComments is 1500.
            int bottom = t + getHeight();
            int heightExclude = excludedView == null ? 0 : excludedView.getHeight();
            int heightExcludeComments = view.getHeight() - heightExclude;
            log("on scroll: " + bottom + ", " + heightExcludeComments + ", " + heightExclude);

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(bottom, heightExcludeComments, heightExclude);
            }
        }
    }

    private void log(String msg) {
        Log.d("ScrollView", msg);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnScrollListener {
        void onScroll(int bottom, int heightExcludeComments, int heightExclude);
    }
}
