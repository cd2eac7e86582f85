/*
 * Base for platform sign-ins: it holds the host activity and a result listener. Subclasses start
 * sign-in in login(), take activity results forwarded by the host, and report either onSucceed
 * with a platform name and UserInfo or onFailed. Log output is tagged with the subclass's simple
 * name.
 */
package com.galvinex.solat.account.login;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public abstract class AbsLogin {

    protected FragmentActivity activity;
    protected OnLoginResultListener listener;

    public AbsLogin(FragmentActivity activity, OnLoginResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    protected void log(String log) {
        Log.d(getClass().getSimpleName(), log);
    }

    public abstract void login();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public interface OnLoginResultListener {
        void onSucceed(String platform, UserInfo userInfo);

        void onFailed();
    }
}
