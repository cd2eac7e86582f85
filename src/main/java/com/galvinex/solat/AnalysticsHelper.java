/*
 * Sends app usage events to several analytics services through static calls: page starts and ends,
 * lifecycle callbacks, and custom events with a label, a key-value pair or a map. Page timing
 * lives in a static map from page name to start time. onPageStart fills it and onPageEnd reads it,
 * so both must use the same name for a duration to be sent. Flurry gets session start and stop,
 * Facebook and Umeng get resume and pause, and every report overload goes to both Umeng and
 * Flurry.
 */
package com.galvinex.solat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import galvinex.com.common.analysis.facebook.FaceAnalysticHelper;
import galvinex.com.common.analysis.flurry.FlurryHelper;
import galvinex.com.common.analysis.umeng.UmengHelper;

import java.util.HashMap;

public class AnalysticsHelper {

    /**
     * Start times in milliseconds, keyed by page name. A second onPageStart with the same name
     * overwrites the earlier time, and onPageEnd does not remove entries.
     */
    private static HashMap<String, Long> pageTime = new HashMap<>();

    public static void config() {
        // close auto activity duration track
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void startFeedback(Context context) {
        FeedbackAgent agent = new FeedbackAgent(context);
        agent.sync();
        agent.removeWelcomeInfo();
        agent.openFeedbackPush();
        agent.closeAudioFeedback();
        agent.startFeedbackActivity();
    }


    public static void onPageStart(Context context, String pageName) {
        pageTime.put(pageName, System.currentTimeMillis());
        // Opens a Flurry event under the "m"-prefixed name, which endReport in onPageEnd closes
        // with the same prefix.
        FlurryHelper.report("m" + pageName, true);
        UmengHelper.onPageStart(pageName);

        report(context, "Windows", "name", pageName);
    }

    public static void onPageEnd(Context context, String pageName) {

        Long startTime = pageTime.get(pageName);
        // A page that was never started sends no duration to Umeng or Facebook, but the Flurry and
        // Umeng end calls below still run.
        if (startTime != null) {
            // Example: a start of 1000 and an end of 4500 give 3500 ms. The int cast below wraps
            // for durations past Integer.MAX_VALUE ms, about 24.8 days.
            long duration = System.currentTimeMillis() - startTime.longValue();
            UmengHelper.report(context, "m" + pageName, (int) duration);
            FaceAnalysticHelper.report(context, "m" + pageName, (int) duration);
        }

        FlurryHelper.endReport("m" + pageName);
        UmengHelper.onPageEnd(pageName);
    }


    public static void onStart(Context context) {
        FlurryHelper.onStart(context);
    }

    public static void onStop(Context context) {
        FlurryHelper.onStop(context);
    }

    public static void onResume(Context context) {
        FaceAnalysticHelper.onResume(context);
        UmengHelper.onResume(context);
    }

    public static void onPause(Context context) {
        FaceAnalysticHelper.onPause(context);
        UmengHelper.onPause(context);
    }


    public static void report(Context context, String id) {
        UmengHelper.report(context, id);
        FlurryHelper.report(id);
    }

    public static void report(Context context, String id, String label) {
        UmengHelper.report(context, id, label);
        FlurryHelper.report(id, label);
    }

    public static void report(Context context, String id, String key, String value) {
        UmengHelper.report(context, id, key, value);
        FlurryHelper.report(id, key, value);
    }


    public static void report(Context context, String id, HashMap<String, String> map) {
        UmengHelper.report(context, id, map);
        FlurryHelper.report(id, map);
    }
}
