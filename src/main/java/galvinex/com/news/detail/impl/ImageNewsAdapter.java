/*
 * Supplies a ViewPager with one zoomable ScaleImageView per image entry, built lazily and cached
 * by position, so a page that comes back after destroyItem is added again instead of being rebuilt
 * and reloaded. Each page passes single taps to the listener set through setPagerItemViewListener
 * and reports its zoom edges to one shared edge listener, which tells the pager when it may take
 * over swipes. The tap listener is attached only when a page is created, so it must be set before
 * the first page is built.
 */
package galvinex.com.news.detail.impl;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import galvinex.com.news.components.WrapImageLoader;
import galvinex.com.news.entity.NewsDetailBean;
import galvinex.com.news.view.DetectableViewPager;
import galvinex.com.news.view.ScaleImageView;

import java.util.List;

class ImageNewsAdapter extends PagerAdapter {
    /**
     * Page cache keyed by position; nothing removes entries, so a page stays in memory once built.
     */
    private SparseArray<View> views = new SparseArray<>();
    private List<NewsDetailBean.NewsDetailInfo.NewsDetailImgBean> list;
    private ScaleImageView.OnSingleTapListener pagerItemViewListener;
    private DetectableViewPager mViewPager;


    /**
     * Shared by all pages: at either horizontal edge of a zoomed image the pager intercepts so the
     * next swipe turns the page; away from the edges it lets go so the image can pan.
     */
    private ScaleImageView.OnEdgeListener mOnEdgeListener = new ScaleImageView.OnEdgeListener() {
        @Override
        public void onLeftEdge() {
            mViewPager.intercept();
        }

        @Override
        public void onRightEdge() {
            mViewPager.intercept();
        }

        @Override
        public void noEdge() {
            mViewPager.letGo();
        }
    };

    ImageNewsAdapter(DetectableViewPager viewPager,
                     List<NewsDetailBean.NewsDetailInfo.NewsDetailImgBean> list) {
        this.list = list;
        this.mViewPager = viewPager;
    }

    /**
     * Gives null when the pager's index is outside the list, e.g. index 0 of an empty list.
     */
    public NewsDetailBean.NewsDetailInfo.NewsDetailImgBean getCurrent() {
        NewsDetailBean.NewsDetailInfo.NewsDetailImgBean imgBean = null;
        int i = mViewPager.getCurrentItem();
        if (i >= 0 && i < list.size()) {
            imgBean = list.get(i);
        }
        return imgBean;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getOrCreateItemView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays cached for the next instantiateItem at this position.
        View view = views.get(position);
        if (view != null) {
            container.removeView(view);
        }
    }

    private View getOrCreateItemView(final ViewGroup container, final int pos) {
        ScaleImageView imgView = null;
        int imgListSize = list.size();
        // For a position at or past the list size no view is built and null is returned.
        if (pos < imgListSize) {
            imgView = (ScaleImageView) views.get(pos);
            if (null == imgView) {
                imgView = new ScaleImageView(container.getContext(), null);
                final String url = list.get(pos).getImgUrl();
                WrapImageLoader.displayImage(url, imgView);
                views.put(pos, imgView);
                imgView.setOnSingleTapListener(pagerItemViewListener);
                imgView.setOnEdgeListener(mOnEdgeListener);
            }

        }
        return imgView;
    }

    public void setPagerItemViewListener(ScaleImageView.OnSingleTapListener pagerItemViewListener) {
        this.pagerItemViewListener = pagerItemViewListener;
    }
}
