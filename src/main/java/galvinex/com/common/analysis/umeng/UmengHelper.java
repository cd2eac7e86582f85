/*
 * Static wrappers around the Umeng MobclickAgent. onResume and onPause follow the activity
 * lifetime, and onPageStart and onPageEnd bracket a named page. The String-based report overloads
 * build a one-entry attribute map and end in the map-based onEvent call, while the int overload
 * sends a counted value with an empty map.
 */
package galvinex.com.common.analysis.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengHelper {


    public static void onResume(Context context) {
        Log.d("Umeng", "onResume: ");
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        Log.d("Umeng", "onPause: ");
        MobclickAgent.onPause(context);
    }

    public static void onPageStart(String viewname) {
        MobclickAgent.onPageStart(viewname);
    }

    public static void onPageEnd(String viewname) {
        MobclickAgent.onPageEnd(viewname);
    }

    /**
     * du is sent as the event's numeric value along with an empty attribute map, so only the id
     * and the number are recorded.
     */
    public static void report(Context context, String id, int du) {
        Log.d("Umeng", "report: " + id + ":" + du);
        HashMap<String, String> map = new HashMap<>();
        MobclickAgent.onEventValue(context, id, map, du);
    }

    public static void report(Context context, String id) {
        MobclickAgent.onEvent(context, id);

    }

    /**
     * Stores value under the fixed key "value", as the matching Flurry overload does.
     */
    public static void report(Context context, String id, String value) {
        report(context, id, "value", value);
    }

    public static void report(Context context, String id, String name, String value) {
        Log.d("Umeng", "report: " + id);
        HashMap<String, String> map = new HashMap<>();
        map.put(name, value);
        report(context, id, map);
    }

    public static void report(Context context, String id, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, id, map);
    }

}
