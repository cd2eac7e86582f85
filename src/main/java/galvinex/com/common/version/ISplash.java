package galvinex.com.common.version;

import android.app.Activity;

/**
 * The splash screen as SplashVersionChecker sees it: its countdown stops while the update dialog
 * shows.
 */
public interface ISplash {
    Activity getActivity();

    boolean isDestroyed();

    void stopCountDown();

    void resumeCountDown();
}
