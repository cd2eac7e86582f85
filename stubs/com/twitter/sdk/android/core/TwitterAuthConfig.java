// Stand-in for Twitter Kit's TwitterAuthConfig: the app's key and secret, which no Twitter server
// checks here, and the request code under which a sign-in result comes back.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
