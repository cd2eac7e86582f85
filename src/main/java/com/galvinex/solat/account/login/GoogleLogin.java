/*
 * Signs a user in with Google Sign-In and hands a UserInfo to the listener. The constructor builds
 * a client asking for the default sign-in plus the email. login() starts the client's intent under
 * RC_SIGN_IN, and the host activity must pass its results to onActivityResult, which handles only
 * that request code.
 */
package com.galvinex.solat.account.login;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

public class GoogleLogin extends AbsLogin {

    /**
     * Ties the sign-in result back to this class; any other request code reaching onActivityResult
     * is ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;

    public GoogleLogin(FragmentActivity activity, OnLoginResultListener listener) {
        super(activity, listener);

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, options);
    }

    @Override
    public void login() {
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // A cancelled or failed sign-in ends here with onFailed and no UserInfo.
        if (!task.isSuccessful()) {
            log("failed: " + task.getException());
            listener.onFailed();
            return;
        }

        GoogleSignInAccount account = task.getResult();
        log("succeed: " + account.getDisplayName());

        // An account without a photo or email leaves those fields empty, as the other platforms do.
        Uri photoUrl = account.getPhotoUrl();
        String email = account.getEmail();
        UserInfo userInfo = new UserInfo(account.getId(), email == null ? "" : email, account.getDisplayName(),
                photoUrl == null ? "" : photoUrl.toString(), "");

        // Every successful result carries the platform name "Google", as the Facebook login passes
        // its own.
        listener.onSucceed("Google", userInfo);
    }
}
