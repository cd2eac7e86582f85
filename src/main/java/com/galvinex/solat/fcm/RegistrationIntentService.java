/*
 * Moves Firebase topic subscriptions from one language to another on the IntentService worker
 * thread. start packs the previous language, new language and flag into an intent. onHandleIntent
 * unsubscribes the old topic, subscribes the new one and stores the outcome in
 * SENT_TOKEN_TO_SERVER. It then always broadcasts REGISTRATION_COMPLETE locally, success or not.
 */
package com.galvinex.solat.fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

/**
 * Deal with subscribe topic
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public static final int FLAG_QURAN = 1;
    public static final int FLAG_NEWS = 2;

    /**
     * Pass null for prevLang to skip unsubscribing, or null for lang to skip subscribing.
     */
    public static void start(Context context, String prevLang, String lang, int flag){
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("pre", prevLang);
        intent.putExtra("now", lang);
        intent.putExtra("flag", flag);
        context.startService(intent);
    }

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            subscribeTopics(intent);

            // Set true only when subscribeTopics returns without throwing; any exception stores
            // false instead.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    /**
     * Unsubscribes from the topic of the previous language and subscribes to the topic of the new one.
     */
    private void subscribeTopics(Intent intent) throws IOException {
        // A missing flag defaults to FLAG_NEWS.
        int flag = intent.getIntExtra("flag", FLAG_NEWS);

        String topic;
        String pre = intent.getStringExtra("pre");
        String now = intent.getStringExtra("now");

        if(pre != null) {
            topic = getTopicFromLanguage(pre, flag);
            Log.d(TAG, "unsubscribeTopics: " + topic);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        if(now != null) {
            topic = getTopicFromLanguage(now, flag);
            Log.d(TAG, "subscribeTopics: " + topic);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    private String getTopicFromLanguage(String language, int flag){
        // "ms" adds no suffix: with FLAG_NEWS it gives "muslimg-news-v1". "en" with FLAG_QURAN
        // gives "muslimg-v1-en"; any flag other than FLAG_NEWS omits "news-".
        String s = "muslimg-" + (flag == FLAG_NEWS ? "news-" : "") + "v1";
        if(!"ms".equals(language)){
            s += "-" + language;
        }

        return s;
    }
}
