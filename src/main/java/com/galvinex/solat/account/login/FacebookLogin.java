/*
 * Signs a user in through the Facebook SDK and turns the result into a UserInfo for the listener.
 * The constructor registers a callback on the SDK's shared LoginManager. login() opens the SDK
 * flow asking for profile and email, and the host activity must pass its results to
 * onActivityResult so the CallbackManager can deliver them. A successful login starts an
 * asynchronous graph request for id, name and email. Its reply, or else the SDK's cached profile
 * of the same user, goes to onSucceed; cancel, error, or a failed request with no matching profile
 * all report onFailed.
 */
package com.galvinex.solat.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

public class FacebookLogin extends AbsLogin {

    private CallbackManager mCallbackManager;

    public FacebookLogin(FragmentActivity activity, OnLoginResultListener listener) {
        super(activity, listener);

        // Created before registerCallback and kept for the object's life, because onActivityResult
        // hands it every result.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                log("succeed: " + loginResult.getAccessToken().getUserId());
                requestUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                log("cancel");
                FacebookLogin.this.listener.onFailed();
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                FacebookLogin.this.listener.onFailed();
            }
        });
    }

    @Override
    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding none of the registered callbacks run, so the listener never
        // hears back.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void requestUserInfo(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    // A user who declined the email permission has no "email": it is left empty.
                    onSucceed(object.optString("id"), object.optString("email"), object.optString("name"));
                    return;
                }

                // A failed graph request does not fail the login while the SDK holds this user's
                // profile; the email is then left empty.
                Profile profile = Profile.getCurrentProfile();
                // The cached profile counts only when it belongs to this token's user; a profile
                // left from another account fails the login.
                if (profile != null && token.getUserId().equals(profile.getId())) {
                    onSucceed(profile.getId(), "", profile.getName());
                } else {
                    log("failed: " + response.getError());
                    listener.onFailed();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Limits the reply to the three fields that onCompleted reads.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void onSucceed(String id, String email, String name) {
        // The picture address is built from the user id and asks for the "large" size.
        String aviatorUrl = "https://graph.facebook.com/" + id + "/picture?type=large";
        UserInfo userInfo = new UserInfo(id, email, name, aviatorUrl, "");

        // Every successful result carries the platform name "Facebook" along with the user.
        listener.onSucceed("Facebook", userInfo);
    }
}
