/*
 * Makes an activity draw under a see-through status bar on Lollipop and later; older devices are
 * left unchanged.
 */
package common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class AppThemeHelper {

    /**
     * Lays the activity out behind a transparent status bar (API 21 and up).
     */
    public static void immerse(Activity activity) {
        // setStatusBarColor exists only from API 21, so the check keeps older devices from calling
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
