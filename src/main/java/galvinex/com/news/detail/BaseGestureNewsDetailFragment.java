/*
 * Builds a gesture detector after the page is set up and feeds it the scroll view's touches. On a
 * quick horizontal fling it asks NewsListCache for the item next to this one and opens a new page
 * of the subclass for it.
 */
package galvinex.com.news.detail;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galvinex.solat.common.fragment.BaseGestureControlFragment;

import galvinex.com.news.R;
import galvinex.com.news.entity.NewsItem;
import galvinex.com.news.list.NewsListCache;

/**
 * A detail page that a horizontal fling replaces with the next (right to left) or previous news of
 * the list the item was opened from.
 */
public abstract class BaseGestureNewsDetailFragment extends BaseContentNewsDetailFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Ignored: no start event, a move more vertical than horizontal, or one lasting
                // FLING_MAX_TIME_GAP or more.
                if (e1 == null || Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())
                        || e2.getEventTime() - e1.getEventTime() >= BaseGestureControlFragment.FLING_MAX_TIME_GAP) {
                    return false;
                }
                // Moving leftward more than FLING_MIN_DISTANCE goes to the next item; moving
                // rightward goes to the previous one.
                if (e1.getX() - e2.getX() > BaseGestureControlFragment.FLING_MIN_DISTANCE) {
                    show(NewsListCache.Companion.getInstance().getNext(newsItem));
                } else if (e2.getX() - e1.getX() > BaseGestureControlFragment.FLING_MIN_DISTANCE) {
                    show(NewsListCache.Companion.getInstance().getPrevious(newsItem));
                }
                return false;
            }
        });
        // the scroll view takes the touches of the page, so it is the one to listen to
        view.findViewById(R.id.lv_news_detail_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // False leaves the events to the scroll view, so scrolling still works while the
                // detector watches.
                return false;
            }
        });
    }

    private void show(NewsItem news) {
        // A null neighbour leaves the page as it is.
        if (news != null) {
            BaseGestureNewsDetailFragment fragment = getFragment();
            // getFragment gives a new page of the subclass, which gets the neighbour as its
            // argument.
            fragment.setArguments(getArgs(news));
            startWithFinish(fragment);
        }
    }

    protected abstract BaseGestureNewsDetailFragment getFragment();
}
