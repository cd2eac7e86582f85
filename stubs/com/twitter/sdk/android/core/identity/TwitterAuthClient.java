// Stand-in for Twitter Kit's TwitterAuthClient. No Twitter server or app is at hand, so authorize()
// starts nothing: it waits, as the real client waits for Twitter's sign-in screen, until the
// activity is handed the result through onActivityResult. The user (a test, or whoever drives the
// app) completes the sign-in with request code TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE,
// RESULT_OK and an Intent holding "user_id" (long), "screen_name" and, if the user shares it,
// "email"; any other result code cancels it. As in the real client, the pending sign-in is shared
// by all instances.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static Callback<TwitterSession> sPending;
    private static TwitterSession sSession;
    private static String sEmail;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        sPending = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = sPending;
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || callback == null) {
            return;
        }
        sPending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        sSession = new TwitterSession(data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
        sEmail = data.getStringExtra("email");
        callback.success(new Result<>(sSession));
    }

    /**
     * Answers with the email shared at the sign-in of this session; without one it fails, as Twitter
     * does for a user who has no email or an app not allowed to ask.
     */
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (session == sSession && sEmail != null) {
            callback.success(new Result<>(sEmail));
        } else {
            callback.failure(new TwitterException("Your application may not have access to email addresses or the request is invalid."));
        }
    }
}
