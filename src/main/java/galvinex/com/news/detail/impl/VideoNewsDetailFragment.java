/*
 * Plays a video news item with a VideoController built over the whole detail view at the display's
 * width. When the item arrives, the controller gets title, URL and cover image and is seeked to
 * the start time in the fragment arguments, playing at once if the arguments ask for it. The
 * enlarge button opens LargeVideoActivity at the current millisecond, and a VideoPositionEvent on
 * the default EventBus restarts playback here at the event's position. Registration spans onCreate
 * to onDestroy, so events arrive for the fragment's whole lifetime, not only while it is visible.
 */
package galvinex.com.news.detail.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import galvinex.com.news.R;
import galvinex.com.news.detail.BaseContentNewsDetailFragment;
import galvinex.com.news.detail.LargeVideoActivity;
import galvinex.com.news.entity.NewsItem;
import galvinex.com.video.VideoController;
import galvinex.com.video.VideoPositionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频详情页Fragment。
 */
public class VideoNewsDetailFragment extends BaseContentNewsDetailFragment {
    private final static String TAG = "VideoNewsDetailFragment";
    /**
     * Argument keys read when the item arrives: start position in milliseconds, and whether to
     * start playing at once.
     */
    public static final String EXTRA_START_TIME = "extra.startTime";
    public static final String EXTRA_IS_PLAYING = "extra.isPlaying";

    private VideoController videoController;
    private TextView contentTv;
    /**
     * Playback position in milliseconds, captured in onPause.
     */
    private int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View createDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_video, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.news_detail_progressBar);
        contentTv = (TextView) view.findViewById(R.id.tx_news_detail_main_news_content);
        initVideo(view);
    }

    @Override
    public TextView getContentTv() {
        return contentTv;
    }

    private void initVideo(View view) {
        // The controller is sized to the default display's width in pixels.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        videoController = new VideoController(getActivity(), (ViewGroup) view, display.getWidth(),
                false, "");
        videoController.setOnEnlargeClickListener(new VideoController.OnEnlargeClickListener() {
            @Override
            public void onEnlargeBtnClicked(String videoUrl, String title, int ms) {
                LargeVideoActivity.start(getContext(), videoUrl, title, ms);
            }
        });
        videoController.setVideoViewGoneOnPause(true);
        videoController.setOnBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player's back button closes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posts the event; before
     * the detail view exists the controller is null and the event is ignored.
     */
    @Subscribe
    public void onEventMainThread(VideoPositionEvent event) {
        if (videoController != null) {
            videoController.setStartTime(event.ms);
            videoController.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        currentPosition = videoController.getCurrentPosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped here after onPause has already captured its position.
        videoController.stop();
    }

    @Override
    protected void onNewsInitiated(NewsItem news) {
        videoController.setTitle(news.getTitle());
        videoController.setUrl(news.getVideoUrl());
        videoController.setImage(news.getHeadImg());
        Bundle args = getArguments();
        // Missing keys fall back to 0 ms and not playing.
        int startTime = args.getInt(EXTRA_START_TIME, 0);
        Log.d(TAG, "onNewsInitiated: " + startTime);
        videoController.setStartTime(startTime);
        boolean isPlaying = args.getBoolean(EXTRA_IS_PLAYING, false);
        if (isPlaying) {
            videoController.start();
        }
    }
}
