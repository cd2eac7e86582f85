package galvinex.com.video;

/**
 * Posted when the full screen player closes, with the position it stopped at.
 */
public class VideoPositionEvent {
    public final int ms;

    public VideoPositionEvent(int ms) {
        this.ms = ms;
    }
}
