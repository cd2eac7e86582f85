/*
 * Mutable holder for a video's playback state. The single constructor sets all five fields,
 * overwriting their initial defaults.
 */
package galvinex.com.video;

public class VideoStatus {
    public int currentPosition;
    public boolean isPauseCalled = false;
    public boolean needAutoPalyOnDetach = false;
    public boolean hasStarted = false;
    public int duration = 0;

    public VideoStatus(boolean isPause, boolean needAutoPlayOnDetach, boolean started, int duration, int position) {
        this.isPauseCalled = isPause;
        this.needAutoPalyOnDetach = needAutoPlayOnDetach;
        this.hasStarted = started;
        this.duration = duration;
        this.currentPosition = position;
    }
}
