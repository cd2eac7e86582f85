/*
 * Renders a text news article under a header image. The list item's title, source and header image
 * fill the view first; once the base class accepts the fetched detail, the same fields are
 * refreshed from it, with the first entry of its image list preferred as header. GIF URLs are
 * shown through Glide and all others through WrapImageLoader. A detail with several images gets a
 * hint caption and a header click that retypes the item as image news and passes it to the
 * OnNewsClickListener. Scrolling moves the header at a slower rate and toggles a status-bar cover,
 * and ITextChange rescales the body text.
 */
package galvinex.com.news.detail.impl;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import galvinex.com.news.R;
import galvinex.com.news.components.WrapImageLoader;
import galvinex.com.news.detail.BaseAdNewsDetilFragment;
import galvinex.com.news.detail.BaseGestureNewsDetailFragment;
import galvinex.com.news.detail.scaleable.ITextChange;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.NewsDetailBean;
import galvinex.com.news.entity.NewsItem;
import galvinex.com.news.view.DetectableScrollView;

import java.util.List;

public class NormalNewsDetailFragment extends BaseAdNewsDetilFragment implements ITextChange {
    protected TextView sourceTv;
    protected TextView titleTv;

    private TextView contentTv;
    private View progressBar;
    private View headImgContainer;
    private ImageView headImgView;
    private View statusBarCover;
    private TextView imgTitleView;
    private OnNewsClickListener onNewsClickListener;

    @Override
    protected void onNewsInitiated(NewsItem news) {
        titleTv.setText(news.getTitle());
        updateSource(news);
        String headImg = news.getHeadImg();
        log("headImg on initiated:" + headImg);
        if (headImg != null && !headImg.isEmpty()) {
            // Picked by suffix alone: "a.gif" goes to Glide, while "a.gif?x=1" goes to
            // WrapImageLoader.
            if (headImg.endsWith(".gif")) {
                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(headImgView);
                Glide.with(this)
                        .load(headImg)
                        .into(imageViewTarget);
            } else {
                WrapImageLoader.displayImage(headImg, headImgView);
            }
        } else {
            // The container may be absent from the layout, so it is null-checked; the image view
            // is hidden either way.
            if (headImgContainer != null) {
                headImgContainer.setVisibility(View.GONE);
            }
            headImgView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onNewsLoaded(NewsDetailBean.NewsDetailInfo news) {
        // Title, source and header are refreshed only when the base class accepts the detail, and
        // its false is passed on unchanged.
        if (super.onNewsLoaded(news)) {
            titleTv.setText(news.getTitle());
            updateSource(news);
            updateHeadImgs();

            return true;
        }
        return false;
    }

    private void updateSource(INewsItem news) {
        sourceTv.setText(news.getSourceText());
    }

    /**
     * Reads the detail stored by the base class. With three images the first one's URL is used and
     * the hint caption added; with one image its URL is used and the caption is set to ""; with a
     * null or empty list the detail's own head image is used.
     */
    private void updateHeadImgs() {
        final List<NewsDetailBean.NewsDetailInfo.NewsDetailImgBean> imgs = newsDetail.getImgList();
        String usedImgUrl;
        boolean isMultiPics = false;
        String desc = "";
        if (imgs != null && imgs.size() > 0) {
            usedImgUrl = imgs.get(0).getImgUrl();
            isMultiPics = imgs.size() > 1;
        } else {
            usedImgUrl = newsDetail.getHeadImg();
        }
        log("headImg on loaded:" + usedImgUrl);
        // An empty URL hides only the image view; the caption is not touched. A URL shows the
        // header again, which onNewsInitiated hid for a list item without a head image.
        if (TextUtils.isEmpty(usedImgUrl)) {
            headImgView.setVisibility(View.GONE);
        } else {
            if (headImgContainer != null) {
                headImgContainer.setVisibility(View.VISIBLE);
            }
            headImgView.setVisibility(View.VISIBLE);
            if (isMultiPics) {
                desc = addMultiPicSupport(imgs);
            }

            if (usedImgUrl.endsWith(".gif")) {
                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(headImgView);
                Glide.with(this)
                        .load(usedImgUrl)
                        .into(imageViewTarget);
            } else {
                WrapImageLoader.displayImage(usedImgUrl, headImgView);
            }

            imgTitleView.setText(desc);
        }
    }

    /**
     * Yields the first image's description, a newline and the hint string, or the hint alone when
     * the description is empty. The header click is wired here, so only multi-image details get
     * it.
     */
    private String addMultiPicSupport(final List<NewsDetailBean.NewsDetailInfo.NewsDetailImgBean> imgs) {
        String desc = imgs.get(0).getDescription();
        if (!TextUtils.isEmpty(desc)) {
            desc = desc + "\n" + getResources().getString(R.string.click_pic_to_get_more);
        } else {
            desc = getResources().getString(R.string.click_pic_to_get_more);
        }

        headImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is changed on the shared item before it is handed on, so the receiver
                // treats it as image news.
                newsItem.setType(NewsItem.NewsType.NEWS_TYPE_IMAGE);
                if (onNewsClickListener != null) {
                    onNewsClickListener.onNewsClick(newsItem);
                }
            }
        });
        return desc;
    }

    @Override
    protected View createDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_normal, container, false);
        // Must run before enableForImmerseTheme, which reads the header container and status-bar
        // cover found here.
        initViews(view);
        enableForImmerseTheme(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        statusBarCover = view.findViewById(R.id.status_bar_cover);
        progressBar = view.findViewById(R.id.progressBar);
        headImgView = (ImageView) view.findViewById(R.id.iv_news_detail_head_image);
        headImgContainer = view.findViewById(R.id.news_detail_image_layout);
        imgTitleView = (TextView) view.findViewById(R.id.tv_news_detail_head_image_title);
        contentTv = (TextView) view.findViewById(R.id.tx_news_detail_main_news_content);
        titleTv = (TextView) view.findViewById(R.id.tx_news_detail_tile);
        sourceTv = (TextView) view.findViewById(R.id.tx_news_detail_time_source);
    }

    private void enableForImmerseTheme(View view) {
        View scrollView = view.findViewById(R.id.lv_news_detail_view);
        // The scroll listener is attached only if all three views exist and the scroll view is a
        // DetectableScrollView; otherwise scrolling leaves the header and cover alone.
        if (scrollView != null && headImgContainer != null && statusBarCover != null
                && scrollView instanceof DetectableScrollView) {
            ((DetectableScrollView) scrollView).setOnScrollChangedListener(
                    new DetectableScrollView.OnScrollChangedListener() {

                        // Holds the cover's current state so its visibility is set only when the
                        // offset crosses the header height, not on every scroll event.
                        private boolean isCoverShown = false;

                        @Override
                        public void onScrollChanged(int l, int t, int oldl, int oldt) {
                            toggleStatusBar(t);
                            floatImage(t);
                        }

                        private void floatImage(int t) {
                            // Shifts the image down by a third of the scroll offset with integer
                            // division, e.g. t = 300 gives 100 px and t = 5 gives 1, so it moves
                            // away more slowly than the content.
                            headImgView.setTranslationY(t / 3);
                        }

                        // With a 600 px header, t = 601 shows the cover, t = 600 keeps its state
                        // since neither comparison holds, and t = 599 hides it again.
                        private void toggleStatusBar(int t) {
                            if (!isCoverShown) {
                                if (t > headImgContainer.getHeight()) {
                                    statusBarCover.setVisibility(View.VISIBLE);
                                    isCoverShown = true;
                                }
                            } else {
                                if (t < headImgContainer.getHeight()) {
                                    statusBarCover.setVisibility(View.GONE);
                                    isCoverShown = false;
                                }
                            }
                        }


                    });

        }
    }

    @Override
    public TextView getContentTv() {
        return contentTv;
    }

    public void setOnNewsClickListener(OnNewsClickListener listener) {
        this.onNewsClickListener = listener;
    }

    @Override
    public void onTextSizeChange(float change) {
        Resources resources = getResources();
        // The size in dp is the configured content size times the factor, e.g. 16 and 1.25 give 20
        // dp.
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                resources.getInteger(R.integer.text_size_content) * change);
    }

    @Override
    protected BaseGestureNewsDetailFragment getFragment() {
        return new NormalNewsDetailFragment();
    }

    @Override
    protected void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dismissProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }
}
