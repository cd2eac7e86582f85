// Stand-in for Google Play services' GoogleSignIn. No Google account service is at hand: the
// sign-in Intent (action ACTION_SIGN_IN, started by the app for a result) opens nothing here, and
// the user (a test, or whoever drives the app) answers it by handing the activity the result
// Intent: extras "id", "displayName" and, if the user has them, "email" and "photoUrl". A result
// without an "id", or none at all, is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new Exception("12501: sign-in cancelled"));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                data.getStringExtra("email"), photoUrl == null ? null : Uri.parse(photoUrl)), null);
    }
}
