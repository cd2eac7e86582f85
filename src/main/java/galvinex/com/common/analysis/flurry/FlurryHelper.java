/*
 * Static wrappers around FlurryAgent. onStart and onStop bracket a session. The report overloads
 * route a bare id, a single value or a name/value pair down to one map-based logEvent call, which
 * always logs the event as timed, so endReport with the same id closes it.
 */
package galvinex.com.common.analysis.flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryHelper {


    public static void onStart(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public static void onStop(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * With isTimeEvent true, the event stays open until endReport is called with the same id.
     */
    public static void report(String id,boolean isTimeEvent) {
        FlurryAgent.logEvent(id,isTimeEvent);
    }
    public static void report(String id) {
        FlurryAgent.logEvent(id);
    }
    /**
     * Uses the fixed key "value", so report("Share", "x") becomes report("Share", {value=x}).
     */
    public static void report(String id, String value) {
        report(id, "value", value);
    }

    public static void report(String id, String name, String value) {
        Log.d("Umeng", "report: " + id);
        HashMap<String, String> map = new HashMap<>();
        map.put(name, value);
        report(id, map);
    }

    public static void report(String id, HashMap<String, String> map) {
        FlurryAgent.logEvent(id, map,true);
    }

    /**
     * Closes a timed event opened by any timed report call with this exact id.
     */
    public static void endReport(String id) {
        FlurryAgent.endTimedEvent(id);
    }

}
