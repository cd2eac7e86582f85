/*
 * Drives one VideoView inside a given root layout. It plays a URL through a local caching proxy,
 * keeps the time labels and seek bar in step with playback, and turns drags on the root into
 * seeking (horizontal) or volume changes (vertical). start() raises the play flags and calls
 * resume(), which starts a polling thread that posts to a MessageHandler every 250 ms; pause, stop
 * and completion end that loop through the shared isRunning flag. The resume point lives in
 * startTime, refreshed from lastPosition on each pause, and getVideoStatus/setVideoStatus let a
 * caller save and restore the play flags, duration and position. Control bars auto-hide after a
 * delay through a timer thread and slide animations, and listeners hear progress, play, pause,
 * completion and enlarge taps.
 */
package galvinex.com.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoController {
    private static final String TAG = "VideoController";
    /**
     * Used twice: maxLength is the video length times this ratio, and it also caps the speed
     * factor in the drag-to-seek gap.
     */
    private static final int MAX_LENGTH_RATIO = 4;
    /**
     * Milliseconds the control bars stay up before the hide timer posts WHAT_HIDE.
     */
    private static final int SHOW_CONTROL_VIEW_TIME = 2500;
    /**
     * Progress values written to and read from the seek bars are taken as a share of this scale,
     * so 500 means half the duration.
     */
    private static final float MAX_PROGRESS = 1000f;
    private VideoView videoView;
    private TextView curTimeTv;
    private TextView totalTimeTv;
    private ImageView startBtn;
    private ImageView largeStartBtn;
    private ViewGroup mRoot;
    private TextView titleTv;
    private SeekBar progressBar;
    private AudioManager audioManager;
    private View volumeView;
    private View loadingBar;
    private View forwardView;
    private View backBtn;
    private ImageView videoImage;
    private ImageView enlargeImg;
    private Activity context;
    private String url;
    private String title;
    /**
     * Pixels of horizontal drag that move playback by one full duration at speed factor 1; the
     * constructor replaces this default with videoLength * MAX_LENGTH_RATIO.
     */
    private int maxLength = 400;
    /**
     * Duration in ms, set when the player is prepared or by setVideoStatus; while it is 0, drag
     * seeking clamps every position to 0 and computes a gap of 0.
     */
    private int duration = 0;
    /**
     * Position in ms captured at touch-down and after a horizontal drag; it seeds the forward
     * overlay and goes into the status snapshot.
     */
    private int currentPosition;
    /**
     * Last position read by a polling tick; doPause copies it into startTime so a later resume
     * seeks back there.
     */
    private int lastPosition;
    private View bottomView;
    /**
     * Set by pause() and cleared by resume() and onComplete; while it is set, releasing the seek
     * bar does not restart playback and the loading spinner stays hidden.
     */
    private boolean isPauseCalled = false;
    /**
     * Set by start() and cleared by pauseByUser, onComplete or a restored status; the attach
     * listener only logs it.
     */
    private boolean needAutoPalyOnDetach = false;
    private MessageHandler mHandler;
    /**
     * False until start() runs and again after completion, so in those states the play button
     * calls start() rather than resume().
     */
    private boolean hasStarted = false;
    private Animation hideUpAnim, hideDownAnim, showUpAnim, showDownAnim;
    /**
     * True while the seek bar thumb is held; the hide timer waits on it so the bars do not vanish
     * mid-drag.
     */
    private boolean inDraggingSeekBar = false;
    private boolean isSlideEnable = true;
    /**
     * Written on the UI thread and read by the polling thread; clearing it ends the polling loop
     * after its current sleep.
     */
    private boolean isRunning;
    private String tag = "";
    private HttpProxyCacheServer proxy;
    private OnVideoPlayListener mOnVideoPlayListener;
    private OnEnlargeClickListener onEnlargeClickListener;
    private boolean isLandscape;


    /**
     * When set, the video view is made GONE on pause and VISIBLE again on resume.
     */
    private boolean hideVideoOnPause = false;

    /**
     * Builds the caching proxy on first use and returns the same instance afterwards.
     */
    public HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context);
        }
        return proxy;
    }

    /**
     * Snapshot of the play flags, the duration and the last touch or drag position; it does not
     * read the live player position.
     */
    public VideoStatus getVideoStatus() {
        return new VideoStatus(isPauseCalled, needAutoPalyOnDetach, hasStarted, duration, currentPosition);
    }

    /**
     * A null status restores the defaults: not paused, not started, no auto-play, duration and
     * position 0.
     */
    public void setVideoStatus(VideoStatus videoStatus) {
        if (videoStatus == null) {
            videoStatus = new VideoStatus(false, false, false, 0, 0);
        }
        this.isPauseCalled = videoStatus.isPauseCalled;
        this.needAutoPalyOnDetach = videoStatus.needAutoPalyOnDetach;
        this.hasStarted = videoStatus.hasStarted;
        this.duration = videoStatus.duration;
        this.currentPosition = videoStatus.currentPosition;
    }

    public void setTitle(String title) {
        this.title = title;
        titleTv.setText(title);
    }

    /**
     * Besides hiding the button now, the flag keeps showControlView from bringing it back.
     */
    public void hideBackBtn() {
        backBtn.setVisibility(View.GONE);
        backBtnNotTriggled = true;
    }

    /**
     * Shows the cover image and loads imageUrl into it through the shared Universal Image Loader
     * instance; onPrepared and resume hide it again.
     */
    public void setImage(String imageUrl) {
        Log.d(TAG, "setImage: " + imageUrl);
        showVideoImage();
        ImageLoader.getInstance().displayImage(imageUrl, videoImage);
    }

    public void setVideoViewGoneOnPause(boolean hideOnPause) {
        hideVideoOnPause = hideOnPause;
        // Hiding on pause also hides the video view now, and resume shows it again.
        videoView.setVisibility(hideOnPause ? View.GONE : View.VISIBLE);
    }

    /**
     * Restores a saved status and redraws for it: total time from the restored duration, seek bar
     * from the current startTime, and control bars hidden at once without animation. A duration of
     * 0 leaves the total label empty, because getTime returns an empty string for 0.
     */
    public void reset(VideoStatus videoStatus) {
        setVideoStatus(videoStatus);
        totalTimeTv.setText(getTime(duration));
        progressBar.setProgress(getProgressFromTime(startTime));
        hideControlView(false);

    }

    /**
     * Set by hideBackBtn; while true, showControlView leaves the back button hidden.
     */
    private boolean backBtnNotTriggled = false;

    /**
     * The mListener field initializer has already run when this body starts, so findView can
     * attach it. init registers callbacks on the videoView that findView looks up, and the handler
     * is built last, bound to the looper of the thread running the constructor.
     */
    public VideoController(Activity context, ViewGroup mRoot, int videoLength, boolean isLandScape, String title) {
        this.context = context;
        this.mRoot = mRoot;
        this.maxLength = videoLength * MAX_LENGTH_RATIO;
        this.isLandscape = isLandScape;
        this.title = title;
        findView();
        initAnimation();
        init();
        mHandler = new MessageHandler(this);
    }

    private void init() {
        // Records the real duration, enables the seek bar that findView disabled, hides the
        // spinner and cover image, and pins the surface to the view's current size.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d(TAG, tag + ", seek to: " + startTime);
                videoView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                duration = videoView.getDuration();
                totalTimeTv.setText(getTime(videoView.getDuration()));
                progressBar.setEnabled(true);
                videoView.getCurrentPosition();
                loadingBar.setVisibility(View.GONE);
                videoImage.setVisibility(View.GONE);
                videoView.getHolder().setFixedSize(videoView.getWidth(), videoView.getHeight());


            }
        });
        // Shows a toast and hides the spinner; returning false leaves the error unhandled, so
        // VideoView goes on with its default error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(context, R.string.video_error, Toast.LENGTH_LONG).show();
                loadingBar.setVisibility(View.GONE);
                return false;
            }
        });
        // Completion goes through onComplete, which stops playback and resets the play flags.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onComplete");
                onComplete();
            }
        });
    }

    /**
     * Looks up every child view under mRoot, sizes the volume bar to the music stream's maximum,
     * hides the seek and volume overlays, and wires the touch, seek-bar and click listeners.
     */
    private void findView() {
        backBtn = mRoot.findViewById(R.id.video_back_ll);
        bottomView = mRoot.findViewById(R.id.video_bottom_control);
        videoImage = (ImageView) mRoot.findViewById(R.id.video_image);

        titleTv = (TextView) mRoot.findViewById(R.id.video_title_tv);
        titleTv.setText(title);

        startBtn = (ImageView) mRoot.findViewById(R.id.video_play_btn);
        largeStartBtn = (ImageView) mRoot.findViewById(R.id.video_play_huge_btn);

        curTimeTv = (TextView) mRoot.findViewById(R.id.video_current_time_tv);
        totalTimeTv = (TextView) mRoot.findViewById(R.id.video_total_time_tv);

        progressBar = (SeekBar) mRoot.findViewById(R.id.video_seekbar);
        // Kept disabled until onPrepared knows the duration, since seek positions are computed
        // from it.
        progressBar.setEnabled(false);

        enlargeImg = (ImageView) mRoot.findViewById(R.id.video_enlarge_btn);
        enlargeImg.setImageResource(isLandscape ? R.drawable.smaller_btn : R.drawable.enlarge_btn);
        videoView = (VideoView) mRoot.findViewById(R.id.video_view);

        forwardView = mRoot.findViewById(R.id.video_controller_forward);
        forwardView.setVisibility(View.GONE);

        volumeView = mRoot.findViewById(R.id.video_controller_volume);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar volumnProgress = (SeekBar) volumeView.findViewById(R.id.video_volume_seekbar);
        // The volume bar's scale matches the stream's volume steps, so a volume index can be set
        // as its progress directly.
        volumnProgress.setMax(maxVolumn);
        volumeView.setVisibility(View.GONE);

        loadingBar = mRoot.findViewById(R.id.video_progress);

        setSlideControl();
        setSeekBarListener();
        largeStartBtn.setOnClickListener(mListener);
        startBtn.setOnClickListener(mListener);
        backBtn.setOnClickListener(mListener);
        enlargeImg.setOnClickListener(mListener);
    }

    /**
     * Replaces mListener on the back button; mListener has no branch for the back button's id.
     */
    public void setOnBackBtnListener(View.OnClickListener listener) {
        backBtn.setOnClickListener(listener);
    }

    /**
     * One click handler for both play buttons and the enlarge button, dispatched on the view id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.video_play_btn || id == R.id.video_play_huge_btn) {
                playOrPause();
            } else if (id == R.id.video_enlarge_btn) {

                // In landscape the button acts as a shrink button and finishes the activity. In
                // portrait the position is read before stop() pauses the player and shows the
                // cover, then it is passed to the enlarge listener with the URL and title.
                if (isLandscape) {
                    context.finish();
                } else {
                    int currentPosition = getCurrentPosition();
                    Log.d(TAG, "onClick: " + currentPosition);
                    stop();
                    if (onEnlargeClickListener != null) {
                        onEnlargeClickListener.onEnlargeBtnClicked(url, title, currentPosition);
                    }
                }
            }
        }
    };

    private void setSeekBarListener() {
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress reported by the bar, whether it came from the user or from the polling
            // updates.
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The player is held paused while the thumb is down; onStopTrackingTouch restarts
                // it only if playback was running.
                videoView.pause();
                inDraggingSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The last progress cached by onProgressChanged is converted to a position using
                // the duration field. Playback goes on only if it was on; else a later resume
                // starts from here.
                int position = getPositionFromProgress(progress);
                videoView.seekTo(position);
                Log.d(TAG, "tracking seek to: " + position);
                startTime = position;
                if (hasStarted && !isPauseCalled) {
                    videoView.start();
                }
                inDraggingSeekBar = false;
                onVideoProgressChanged(position);
            }
        });
    }

    /**
     * Resume point in ms used by resume(). Seek-bar releases, pauses, setStartTime and completion
     * write it. The touch listener declares its own field with the same name.
     */
    private int startTime = 0;

    /**
     * Turns gestures on the root into seeking, volume changes or a tap that shows the control
     * bars. The listener returns true for every event, so it keeps receiving the move and up
     * events of each gesture.
     */
    private void setSlideControl() {
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            private int moveCount = 0;
            private boolean onDragging = false;
            private boolean startOnDragging = false;
            // The direction is fixed once per gesture, by the first move that passes the drag
            // threshold, and it stays until the next touch-down.
            final int DIR_HORIZONTAL = 1;
            final int DIR_VERTICAL = 2;
            final int DIR_NOTHING = 0;
            private int dir = DIR_NOTHING;
            private float touchDownX;
            private float touchDownY;
            private float startX;
            // Time of the previous horizontal move in ms, or 0 before the first one.
            private long startTime;
            private int positionOnDown;
            private int onForwardPosition;
            // Volume at touch-down. Each vertical move sets the volume to this value plus an
            // offset from the whole drag so far, so moves do not add up.
            private int startVolume;
            private boolean isVideoPlayingWhenTouchDown = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX(), y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Whether the player was running at touch-down decides if a horizontal
                        // drag seeks at all.
                        isVideoPlayingWhenTouchDown = videoView.isPlaying();
                        moveCount = 0;
                        startOnDragging = false;
                        onDragging = false;
                        dir = DIR_NOTHING;
                        touchDownX = x;
                        touchDownY = y;
                        positionOnDown = videoView.getCurrentPosition();
                        // Each drag is measured from here and seeks from where playback is now.
                        startX = x;
                        startTime = 0;
                        currentPosition = positionOnDown;
                        // Dropping the tag makes onForward build a fresh one seeded from
                        // currentPosition.
                        forwardView.setTag(null);
                        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With sliding disabled, dir is forced back to nothing, so the release
                        // counts as a tap and shows the control bars.
                        if (!isSlideEnable) {
                            dir = DIR_NOTHING;
                            break;
                        }
                        // The drag threshold is a tenth of the video view's height. With a 600 px
                        // view the finger must move more than 60 px from touch-down, and then the
                        // larger of the two axis distances picks the direction.
                        if (!startOnDragging &&
                                getDistance(touchDownX, x, touchDownY, y) > videoView.getHeight() / 10) {
                            startOnDragging = true;
                            if (Math.abs(touchDownX - x) > Math.abs(touchDownY - y)) {
                                dir = DIR_HORIZONTAL;
                            } else {
                                dir = DIR_VERTICAL;
                            }
                            Log.d(TAG, "CHANGING DIR:" + dir);
                        }

                        switch (dir) {
                            case DIR_HORIZONTAL:
                                if (isVideoPlayingWhenTouchDown) {
                                    long curTime = System.currentTimeMillis();
                                    // startTime and startX here are this listener's own fields,
                                    // not the controller's, and ACTION_DOWN resets them.
                                    // startTime is 0 only before a drag's first horizontal move,
                                    // which passes seed -1. Otherwise seed is the drag speed in
                                    // px/ms since the previous move.
                                    onForwardPosition = onForward(x - startX, startTime == 0 ? -1 : (x - startX) / (curTime - startTime));
                                    startTime = curTime;
                                    startX = x;
                                }
                                break;
                            case DIR_VERTICAL:
                                // touchDownY - y is positive when the finger moves up, which
                                // raises the volume.
                                onVolume(startVolume, touchDownY - y);
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        switch (dir) {
                            case DIR_HORIZONTAL:
                                // This writes the controller's currentPosition, which the status
                                // snapshot reads. A drag over a paused video seeks nothing.
                                if (isVideoPlayingWhenTouchDown) {
                                    currentPosition = onForwardPosition;
                                    onForwardTouchUp(currentPosition);
                                }
                                break;
                            case DIR_VERTICAL:
                                onVolumeTouchUp();
                                break;
                            // A touch with no committed drag is a tap and brings the control bars
                            // back.
                            case DIR_NOTHING:
                                showControlView();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Euclidean distance between two points, truncated to whole pixels.
     */
    private int getDistance(float x1, float x2, float y1, float y2) {
        return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Maps seek-bar progress to ms using the stored duration: progress 250 of a 60000 ms video
     * gives 250 / 1000 * 60000 = 15000.
     */
    private int getPositionFromProgress(int progress) {
        Log.d(TAG, "getPositionFromProgress:" + progress + ", " + duration);
        return (int) (progress / MAX_PROGRESS * duration);
    }

    /**
     * Maps ms to progress using the player's own duration: 30000 of 60000 gives 0.5 * 1000 = 500.
     */
    private int getProgressFromTime(int time) {
        return (int) ((float) time / videoView.getDuration() * MAX_PROGRESS);
    }

    /**
     * Ends a horizontal drag. It updates the label and bar and hides the overlay, then seeks and
     * restarts playback, since onForward paused it.
     */
    private void onForwardTouchUp(int position) {
        curTimeTv.setText(getTime(position));
        progressBar.setProgress(getProgressFromTime(position));
        forwardView.setVisibility(View.GONE);
        Log.d(TAG, "forward seek to: " + position);
        videoView.seekTo(position);
        videoView.start();
    }

    private void onVolumeTouchUp() {
        volumeView.setVisibility(View.GONE);
    }

    /**
     * Runs on each horizontal move. It pauses the player, shows the overlay and moves the
     * overlay's stored position by the gap for this step's pixel delta, so the steps of one drag
     * add up from the touch-down position.
     */
    private int onForward(float forward, float seed) {
        videoView.pause();
        forwardView.setVisibility(View.VISIBLE);
        // The ForwardViewTag is dropped at each touch-down. Its position is seeded from
        // currentPosition when it is created, and after that it accumulates every gap.
        ForwardViewTag tag = (ForwardViewTag) forwardView.getTag();
        if (tag == null) {
            tag = new ForwardViewTag(forwardView);
            tag.position = currentPosition;
            forwardView.setTag(tag);
        }
        int nextPosition = tag.position;
        // The starting point, and the point after the gap, are clamped into [0, duration].
        nextPosition = Math.max(Math.min(nextPosition, duration), 0);
        int gap = getForwardGap(forward, duration, seed);
        nextPosition = Math.max(Math.min(nextPosition + gap, duration), 0);
        Log.d(TAG, "forward:" + forward + ", " + gap);

        tag.currentTimeTv.setText(getTime(nextPosition));
        tag.totalTimeTv.setText(" / " + getTime(duration));
        int progress = getProgressFromTime(nextPosition);
        tag.seekBar.setProgress(progress);
        // A step with no horizontal movement shows the backward icon.
        if (forward > 0) {
            tag.forwardImg.setImageResource(R.drawable.ffd);
        } else {
            tag.forwardImg.setImageResource(R.drawable.bkw);
        }
        tag.position = nextPosition;
        return nextPosition;
    }

    /**
     * Scales a pixel delta to ms, then multiplies by a speed factor. With a 60000 ms duration and
     * maxLength 400, 40 px gives 60000 * 40 / 400 = 6000; a seed of 0.25 px/ms makes (int) 2.5 =
     * 2, so the gap is 12000. The factor is clamped to 1..MAX_LENGTH_RATIO, and the first move's
     * seed of -1 gives abs(-10), capped to 4.
     */
    private int getForwardGap(float forward, int duration, float seed) {
        int gap = (int) (duration *
                (forward / maxLength));
        int factor = Math.max(Math.min(Math.abs((int) (seed * 10)), MAX_LENGTH_RATIO), 1);
        return gap * factor;
    }

    /**
     * Works from a given position rather than the overlay's stored one. If the player reports no
     * positive duration and position is 0, it falls back to currentPosition. Unlike the other
     * onForward, it clamps only below 0.
     */
    private int onForward(float forward, float seed, int position) {
        videoView.pause();
        if (videoView.getDuration() <= 0 && position == 0) {
            position = currentPosition;
        }
        forwardView.setVisibility(View.VISIBLE);
        ForwardViewTag tag = (ForwardViewTag) forwardView.getTag();
        if (tag == null) {
            tag = new ForwardViewTag(forwardView);
            forwardView.setTag(tag);
        }
        int gap = getForwardTime(forward, duration, seed);
        int nextPosition = position + gap;
        if (nextPosition < 0) {
            nextPosition = 0;
        }
        Log.d(TAG, "forward:" + forward + ", " + duration + ", " + position + ", " + gap + ", " + nextPosition);
        tag.currentTimeTv.setText(getTime(nextPosition));
        tag.totalTimeTv.setText(" / " + getTime(duration));
        int progress = getProgressFromTime(nextPosition);
        tag.seekBar.setProgress(progress);
        if (forward > 0) {
            tag.forwardImg.setImageResource(R.drawable.ffd);
        } else {
            tag.forwardImg.setImageResource(R.drawable.bkw);
        }
        return nextPosition;
    }

    /**
     * Works like getForwardGap but without abs on the seed, so any negative speed gives factor 1:
     * a seed of -1 makes -10, min with 4 stays -10, and max with 1 gives 1.
     */
    private int getForwardTime(float forward, int duration, float seed) {
        int gap = (int) (duration *
                (forward / maxLength));
        int factor = Math.max(Math.min((int) (seed * 10), MAX_LENGTH_RATIO), 1);
        return gap * factor;
    }

    /**
     * Formats ms as mm:ss with truncation: 75000 gives 75 s, so "01:15", and 605000 gives "10:05".
     * Minutes are not wrapped into hours, so 3 hours give "180:00", and zero or negative input
     * gives an empty string.
     */
    private String getTime(int mSeconds) {
        if (mSeconds <= 0) {
            return "";
        }
        mSeconds /= 1000;
        int minutes = mSeconds / 60, seconds = mSeconds % 60;
        String second = "";
        if (seconds < 10) {
            second = "0" + seconds;
        } else {
            second = "" + seconds;
        }
        if (minutes < 10) {
            return "0" + minutes + ":" + second;
        }
        return minutes + ":" + second;
    }


    /**
     * Sets the music stream volume to the touch-down volume plus an offset, with FLAG_PLAY_SOUND,
     * and mirrors it on the volume bar. The bar is looked up once and then cached in the volume
     * view's tag.
     */
    private void onVolume(int startVolume, float offset) {
        volumeView.setVisibility(View.VISIBLE);
        SeekBar volumeSeekBar = (SeekBar) volumeView.getTag();
        if (volumeSeekBar == null) {
            volumeSeekBar = (SeekBar) volumeView.findViewById(R.id.video_volume_seekbar);
            volumeView.setTag(volumeSeekBar);
        }
        startVolume += getVolumeUp(offset, volumeSeekBar.getMax());
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, startVolume, AudioManager.FLAG_PLAY_SOUND);
        volumeSeekBar.setProgress(startVolume);
    }

    /**
     * Converts a vertical drag to volume steps in proportion to the video height: with 15 steps
     * and a 600 px view, a 200 px upward drag gives 15 * 200 / 600 = 5.
     */
    private int getVolumeUp(float offset, int maxVolume) {
        return (int) (maxVolume * offset / videoView.getHeight());
    }

    /**
     * When the video view leaves the window, stop() pauses it, shows the cover and sends
     * FLAG_PAUSE; the attach callback only logs.
     */
    public void addPauseOnDetached() {
        videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d(TAG, "onViewAttachedToWindow: " +
                        tag +
                        needAutoPalyOnDetach);
                if (needAutoPalyOnDetach) {
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d(TAG, "onViewDetachedFromWindow: " +
                        tag +
                        needAutoPalyOnDetach);
                stop();
            }
        });
    }

    /**
     * A non-null URL is played from the caching proxy's local URL rather than directly, and a null
     * one is only stored.
     */
    public void setUrl(String url) {
        Log.d(TAG, "setUrl: " + url);
        this.url = url;
        if (url != null) {
            HttpProxyCacheServer proxy = getProxy(context);
            String proxyUrl = proxy.getProxyUrl(url);
            videoView.setVideoPath(proxyUrl);
        }
    }

    /**
     * stop() runs first, because its doPause sets startTime to lastPosition; startTime is then
     * reset to 0 so the next play starts from the beginning. The listener hears FLAG_PAUSE from
     * stop() before FLAG_COMPLETE.
     */
    private void onComplete() {
        Log.d(TAG, tag + "on complete");
        stop();
        hasStarted = false;
        isPauseCalled = false;
        needAutoPalyOnDetach = false;
        startTime = 0;
        if (mOnVideoPlayListener != null) {
            mOnVideoPlayListener.onVideoStateChanged(OnVideoPlayListener.FLAG_COMPLETE);
        }
    }

    /**
     * Polls every 250 ms while isRunning. Each tick with the player position below duration posts
     * WHAT_SET_PROGRESS, and an exception from the player ends the loop. Leaving the loop posts
     * WHAT_COMPLETE, which hides the spinner.
     */
    private void startThread() {
        isRunning = true;
        new Thread() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (videoView.getCurrentPosition() < duration) {
                            mHandler.obtainMessage(MessageHandler.WHAT_SET_PROGRESS).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isRunning = false;
                    }
                }
                mHandler.obtainMessage(MessageHandler.WHAT_COMPLETE).sendToTarget();
            }
        }.start();
    }

    /**
     * Seeks to startTime, starts the player and the polling thread, swaps the icon to pause, and
     * hides the large play button and the cover.
     */
    public void resume(int startTime) {
        this.startTime = startTime;
        isPauseCalled = false;
        Log.d(TAG, tag + ", resume: " + this.startTime);
        videoView.seekTo(startTime);
        videoView.start();
        startBtn.setImageResource(R.drawable.pause_btn);
        largeStartBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        hideVideoImage();
        startThread();
        if (hideVideoOnPause) {
            videoView.setVisibility(View.VISIBLE);
        }

        if (mOnVideoPlayListener != null) {
            mOnVideoPlayListener.onVideoStateChanged(OnVideoPlayListener.FLAG_PLAY);
        }
    }

    public void resume() {
        resume(startTime);
    }

    /**
     * Stops the polling loop, and startTime takes the last polled position so resume continues
     * from there. The bars are hidden at once, and goHome also shows the cover image.
     */
    public void doPause(boolean goHome) {
        isRunning = false;
        startTime = lastPosition;
        Log.d(TAG, tag + "pause: " + startTime);
        videoView.pause();

        startBtn.setImageResource(R.drawable.play_btn);
        largeStartBtn.setVisibility(View.VISIBLE);
        hideControlView(false);
        if (goHome) {
            showVideoImage();
        }
        if (hideVideoOnPause) {
            videoView.setVisibility(View.GONE);
        }
        if (mOnVideoPlayListener != null) {
            mOnVideoPlayListener.onVideoStateChanged(OnVideoPlayListener.FLAG_PAUSE);
        }
    }

    /**
     * A pause from the play button also cancels auto-play, which pause() alone leaves as it is.
     */
    private void pauseByUser(boolean goHome) {
        Log.d(TAG, tag + " paused by user");
        cancelAutoPlayOnAttach();
        pause(goHome);
    }

    public void pause(boolean goHome) {
        isPauseCalled = true;
        doPause(goHome);
    }

    public void cancelAutoPlayOnAttach() {
        needAutoPalyOnDetach = false;
    }

    /**
     * Passes goHome true, so the cover is shown, and sets isPauseCalled through pause().
     */
    public void stop() {
        Log.d(TAG, tag + "stop");
        pause(true);
    }

    /**
     * First play: raises the flags, schedules the control bars to hide, then resumes from
     * startTime.
     */
    public void start() {
        Log.d(TAG, tag + "start: " + startTime);
        needAutoPalyOnDetach = true;
        hasStarted = true;
        waitToHideControlView(SHOW_CONTROL_VIEW_TIME);
        resume();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Before the first start, or after completion, the button starts playback; otherwise it
     * toggles on the player's own playing state.
     */
    private void playOrPause() {
        if (!hasStarted) {
            start();
        } else if (videoView.isPlaying()) {
            Log.d(TAG, tag + "play or pause");
            pauseByUser(true);

        } else {
            resume();
        }
    }

    private void showVideoImage() {
        videoImage.setVisibility(View.VISIBLE);
    }

    private void hideVideoImage() {
        videoImage.setVisibility(View.GONE);
    }


    /**
     * The spinner shows only while playback is expected but the player is not playing, that is,
     * when it is not forced hidden and pause() has not been called.
     */
    private void showProgressBarIfNotPlaying(boolean forceHide) {
        if (forceHide) {
            loadingBar.setVisibility(View.GONE);
        } else if (isPauseCalled) {
            loadingBar.setVisibility(View.GONE);
        } else {
            if (videoView.isPlaying()) {
                loadingBar.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the handler's looper for each polling tick. It updates the bar and label, notifies
     * the listener, and records lastPosition for the next pause.
     */
    private void setProgress() {
        if (videoView.getDuration() >= 0) {
            int currentPosition = videoView.getCurrentPosition();
            int progress = getProgressFromTime(currentPosition);
            progressBar.setProgress(progress);
            curTimeTv.setText(getTime(currentPosition));
            onVideoProgressChanged(currentPosition);
            lastPosition = currentPosition;
        }
    }

    public void disableSlideControl() {
        isSlideEnable = false;
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * Relays work from the polling and timer threads to the looper it was built on. The weak
     * reference lets the controller be collected, and after that messages are dropped.
     */
    private static class MessageHandler extends Handler {
        static final int WHAT_SET_PROGRESS = 1;
        static final int WHAT_HIDE = 2;
        static final int WHAT_COMPLETE = 3;
        private WeakReference<VideoController> reference;

        MessageHandler(VideoController videoController) {
            reference = new WeakReference<>(videoController);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoController videoController = reference.get();
            if (videoController == null || videoController.videoView == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_SET_PROGRESS:
                    videoController.setProgress();
                    videoController.showProgressBarIfNotPlaying(false);
                    break;
                case WHAT_HIDE:
                    videoController.hideControlView(true);
                    break;
                case WHAT_COMPLETE:
                    videoController.showProgressBarIfNotPlaying(true);
                    break;
            }
        }
    }

    /**
     * Loads the four bar animations. Each listener sets the final visibility when its animation
     * ends, so an animated hide makes the views GONE only after the slide.
     */
    private void initAnimation() {

        hideUpAnim = AnimationUtils.loadAnimation(context, R.anim.hide_up);
        hideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        showDownAnim = AnimationUtils.loadAnimation(context, R.anim.show_down);
        showDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideDownAnim = AnimationUtils.loadAnimation(context, R.anim.hide_down);
        hideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        showUpAnim = AnimationUtils.loadAnimation(context, R.anim.show_up);
        showUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Starts true, since the bars are visible at first; it guards against hiding or showing the
     * bars twice.
     */
    private boolean isControlViewShown = true;

    private void hideControlView(boolean withAnimation) {
        Log.d(TAG, "hideControlView: " + tag + isControlViewShown);
        if (isControlViewShown) {
            isControlViewShown = false;
            if (withAnimation) {
                backBtn.startAnimation(hideUpAnim);
                bottomView.startAnimation(hideDownAnim);
            } else {

                backBtn.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Timer thread: sleeps millis, then waits in 100 ms steps while the seek bar is held, then
     * posts WHAT_HIDE, which hides the bars with animation.
     */
    private void waitToHideControlView(final int millis) {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (inDraggingSeekBar) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.sendEmptyMessage(MessageHandler.WHAT_HIDE);
            }
        }.start();
    }

    public void showControlView() {
        showControlView(SHOW_CONTROL_VIEW_TIME);
    }

    /**
     * Acts only while the bars are hidden, and each showing starts a new hide timer.
     */
    private void showControlView(final int millis) {
        Log.d(TAG, "showControlView: " + isControlViewShown);
        if (!isControlViewShown) {
            isControlViewShown = true;
            if (!backBtnNotTriggled) {
                backBtn.setVisibility(View.VISIBLE);
                backBtn.startAnimation(showDownAnim);
            }
            bottomView.setVisibility(View.VISIBLE);
            bottomView.startAnimation(showUpAnim);
            waitToHideControlView(millis);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setOnVideoPlayListener(OnVideoPlayListener l) {
        mOnVideoPlayListener = l;
    }

    private void onVideoProgressChanged(int currentPosition) {
        if (mOnVideoPlayListener != null) {
            mOnVideoPlayListener.onVideoPlaying(currentPosition);
        }
    }

    /**
     * Keys are transition names; below Lollipop the map stays empty, since transition names need
     * API 21.
     */
    public Map<String, View> getSharedElements() {
        Map<String, View> elements = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elements.put(titleTv.getTransitionName(), titleTv);
            elements.put(videoImage.getTransitionName(), videoImage);
        }
        return elements;
    }

    public void setOnEnlargeClickListener(OnEnlargeClickListener listener) {
        onEnlargeClickListener = listener;
    }

    public interface OnEnlargeClickListener {
        void onEnlargeBtnClicked(String url, String title, int position);
    }

    /**
     * FLAG_PLAY comes from resume, FLAG_PAUSE from doPause, and FLAG_COMPLETE from onComplete.
     * onVideoPlaying gets ms positions from polling ticks and seek-bar releases.
     */
    public interface OnVideoPlayListener {
        int FLAG_PLAY = 1;
        int FLAG_PAUSE = 2;
        int FLAG_COMPLETE = 3;

        void onVideoPlaying(int position);

        void onVideoStateChanged(int FLAG);
    }
}
