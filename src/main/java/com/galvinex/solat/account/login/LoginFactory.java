/*
 * Maps a platform name to a login implementation by comparing it with the activity's facebook,
 * google and twitter string resources. Any other name, including null, yields null, and the caller
 * must handle that.
 */
package com.galvinex.solat.account.login;

import android.support.v4.app.FragmentActivity;

import com.galvinex.solat.R;

public class LoginFactory {

    public static AbsLogin getLoginByName(String name, FragmentActivity activity, AbsLogin.OnLoginResultListener listener) {

        if (activity.getString(R.string.facebook).equals(name)) {
            return new FacebookLogin(activity, listener);
        } else if (activity.getString(R.string.google).equals(name)) {
            return new GoogleLogin(activity, listener);
        } else if (activity.getString(R.string.twitter).equals(name)) {
            return new TwitterLogin(activity, listener);
        }

        return null;
    }
}
