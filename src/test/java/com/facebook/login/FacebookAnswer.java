package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/**
 * Plays Facebook's sign-in screen (FacebookActivity) in tests: the answer it hands back to the app
 * for the request it was started with, once the user has signed in and granted what the token holds.
 */
public class FacebookAnswer {
    public static Intent signedIn(Intent started, AccessToken token) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
