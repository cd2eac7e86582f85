/*
 * Shows an image news item as a swipeable gallery with an "n/total" indicator and a caption. The
 * list item's text fills the caption first; once the detail loads, an ImageNewsAdapter is built
 * over its image list and installed on the pager. Each page change, and one manual call for page
 * 0, updates the indicator and caption from the selected image, while a single tap on any image
 * toggles the caption layout. The list field is assigned in onNewsLoaded and read afterwards by
 * the page listener and the indicator code.
 */
package galvinex.com.news.detail.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galvinex.com.news.R;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailBean;
import galvinex.com.news.entity.NewsItem;
import galvinex.com.news.view.DetectableViewPager;
import galvinex.com.news.view.ScaleImageView;

import java.util.List;

public class ImageNewsDetailFragment extends BaseNewsDetailFragment {

    private TextView contentTv;
    private TextView pagerIndicator;

    private List<NewsDetailBean.NewsDetailInfo.NewsDetailImgBean> list;
    private View detailLty;
    private DetectableViewPager mViewPager;

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_images, container, false);
        mViewPager = (DetectableViewPager) view.findViewById(R.id.image_pager);
        pagerIndicator = (TextView) view.findViewById(R.id.news_imagenews_text_detail_pagenumber);
        contentTv = (TextView) view.findViewById(R.id.news_imagenews_text_detail_content);
        detailLty = view.findViewById(R.id.news_imagenews_text_detail_layout);
        return view;
    }

    @Override
    protected void onNewsInitiated(NewsItem news) {
        // Placeholder caption from the list item, replaced by page 0's own description once the
        // detail is loaded.
        contentTv.setText(news.getContent());
    }

    @Override
    protected boolean onNewsLoaded(NewsDetailBean.NewsDetailInfo news) {
        list = news.getImgList();
        ImageNewsAdapter mAdapter = new ImageNewsAdapter(mViewPager, list);
        // A single tap on any image shows or hides the caption layout. Set before setAdapter,
        // which may build the first pages at once.
        mAdapter.setPagerItemViewListener(new ScaleImageView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                toggleImageNewsDetail();
            }
        });
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A position equal to the image count hides the caption layout; every other
                // position shows it and refreshes indicator and caption.
                if (position == list.size()) {
                    detailLty.setVisibility(View.GONE);
                } else {
                    detailLty.setVisibility(View.VISIBLE);
                    ImageNewsDetailFragment.this.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The pager raises no page-selected event for its first page when the adapter is set, so
        // page 0's indicator and caption are filled here by hand.
        onPageSelected(0);
        return true;
    }

    private void onPageSelected(int position) {
        // The indicator is 1-based: position 0 of 5 images reads "1/5", and with no list it reads
        // "1/0".
        pagerIndicator.setText(position + 1 + "/" + (list == null ? 0 : list.size()));

        // The caption changes only for an in-range position with a non-null entry; otherwise the
        // previous text stays.
        if (list != null && position >= 0 && position < list.size()) {
            NewsDetailBean.NewsDetailInfo.NewsDetailImgBean img = list.get(position);
            if (img != null) {
                contentTv.setText(img.getDescription());
            }
        }

    }

    private void toggleImageNewsDetail() {
        // Flips between VISIBLE and GONE; a layout that is INVISIBLE also becomes VISIBLE.
        detailLty.setVisibility(detailLty.getVisibility() == View.VISIBLE ?
                View.GONE : View.VISIBLE);
    }

}
