/*
 * Signs in with the Twitter SDK, then asks for the user's email and builds a UserInfo that is
 * passed to the listener under the platform name "Twitter". A failed email request still reports
 * success, with an empty email. Only a failed authorization reports onFailed.
 */
package com.galvinex.solat.account.login;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterLogin extends AbsLogin {

    /**
     * Receives the activity results the host forwards and also makes the email request after
     * authorization.
     */
    private TwitterAuthClient mTwitterClient;

    public TwitterLogin(FragmentActivity activity, OnLoginResultListener listener) {
        super(activity, listener);

        mTwitterClient = new TwitterAuthClient();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mTwitterClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login() {
        TwitterAuthClient client = new TwitterAuthClient();
        client.authorize(activity, new Callback<TwitterSession>() {

            @Override
            public void success(final Result<TwitterSession> twitterSessionResult) {
                log("succeed: " + twitterSessionResult.data.getUserName());
                final TwitterSession twitterSession = twitterSessionResult.data;

                mTwitterClient.requestEmail(twitterSessionResult.data, new Callback<String >() {
                    @Override
                    public void success(Result<String> stringResult) {
                        log("succeed: " + stringResult.data);
                        onSucceed(twitterSession, stringResult.data);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        e.printStackTrace();
                        // Refused or failed email access does not fail the login; it continues
                        // with an empty email.
                        onSucceed(twitterSession, "");
                    }
                });


            }

            private void onSucceed(TwitterSession twitterSession, String email) {
                // The picture address is built from the screen name and asks for the larger image
                // size.
                String aviatorUrl = "https://twitter.com/" + twitterSession.getUserName() + "/profile_image?size=bigger";
                // The numeric user id becomes a string by concatenation; no mobile number is
                // available from this platform, so it is empty.
                UserInfo userInfo = new UserInfo( ""+twitterSession.getUserId(), email, twitterSession.getUserName(), aviatorUrl, "");

                listener.onSucceed("Twitter", userInfo);
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
                listener.onFailed();
            }
        });
    }
}
