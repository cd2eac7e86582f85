/*
 * Holds a video controller's seek bar, time labels and forward image, each found once by resource
 * id in the constructor. An id missing from the layout leaves that field null.
 */
package galvinex.com.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ForwardViewTag {
    public SeekBar seekBar;
    public TextView totalTimeTv;
    public ImageView forwardImg;
    public TextView currentTimeTv;
    /**
     * Not set by the constructor, so it stays 0 until a caller assigns it.
     */
    public int position = 0;

    public ForwardViewTag(View rootView) {
        seekBar = (SeekBar) rootView.findViewById(R.id.video_controller_seekbar);
        totalTimeTv = (TextView) rootView.findViewById(R.id.video_controller_total_time_tv);
        forwardImg = (ImageView) rootView.findViewById(R.id.video_controller_fwd_img);
        currentTimeTv = (TextView) rootView.findViewById(R.id.video_controller_current_time_tv);
    }
}
