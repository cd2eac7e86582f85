package galvinex.com.news.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import galvinex.com.news.R;
import galvinex.com.news.components.BaseActivity;
import galvinex.com.video.VideoController;
import galvinex.com.video.VideoPositionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays a video full screen from the given position. When it closes it posts a VideoPositionEvent
 * with the position reached, so the page that opened it plays on from there.
 */
public class LargeVideoActivity extends BaseActivity {
    private VideoController videoController;

    /**
     * title: what VideoController's enlarge button hands on after the url.
     */
    public static void start(Context context, String url, String title, int ms) {
        Intent intent = new Intent(context, LargeVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("ms", ms);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the player of the video news page (the VideoView's parent), alone on the whole screen
        View page = getLayoutInflater().inflate(R.layout.news_detail_video, null);
        ViewGroup player = (ViewGroup) page.findViewById(R.id.video_view).getParent();
        ((ViewGroup) player.getParent()).removeView(player);
        setContentView(player);
        videoController = new VideoController(this, player, getWindowManager().getDefaultDisplay().getWidth(), true,
                getIntent().getStringExtra("title"));
        videoController.setOnBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoController.setUrl(getIntent().getStringExtra("url"));
        videoController.setStartTime(getIntent().getIntExtra("ms", 0));
        videoController.start();
    }

    @Override
    public void finish() {
        videoController.stop();
        EventBus.getDefault().post(new VideoPositionEvent(videoController.getCurrentPosition()));
        super.finish();
    }
}
