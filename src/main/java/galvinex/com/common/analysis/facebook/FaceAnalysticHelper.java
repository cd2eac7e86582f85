/*
 * Thin static wrappers over the Facebook AppEventsLogger. onResume and onPause mark the app as
 * active or inactive for a context, and report logs one named event with a numeric value.
 */
package galvinex.com.common.analysis.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

public class FaceAnalysticHelper {


    public static void onResume(Context context) {
        Log.d("facebook", "onResume: ");
        AppEventsLogger.activateApp(context);
    }

    public static void onPause(Context context) {
        Log.d("facebook", "onPause: ");
        AppEventsLogger.deactivateApp(context);
    }

    public static void report(Context context, String id, int du) {
        // A new logger is created on every call, so reports keep no logger between them.
        AppEventsLogger logger=AppEventsLogger.newLogger(context);
        logger.logEvent(id,du);
    }

}
