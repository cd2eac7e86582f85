// Stand-in for Google Play services' GoogleSignInClient: gives the Intent that opens the sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    /** See GoogleSignIn for how the started sign-in is answered. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
