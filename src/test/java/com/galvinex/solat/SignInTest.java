/*
 * Drives the app from a first start to the Me tab, taps its avatar to reach LoginActivity, then
 * hands back each provider's answer the way that provider returns it: straight into
 * onActivityResult for Twitter, through the host's result routing for Google, and by finishing
 * FacebookActivity for Facebook. signedIn then checks that the Me tab, GeneralStorage and the
 * backend's users agree on the new user. The failing case checks that a cancelled result leaves
 * all three signed out.
 */
package com.galvinex.solat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.FacebookAnswer;
import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.host.App;
import com.galvinex.solat.setting.SettingFragment;
import com.galvinex.solat.storage.GeneralStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Signing in from the Me tab's avatar with Twitter, Google and Facebook, and a sign-in that fails. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The rule starts a new backend and host before each test and resets process statics after it,
     * so each test begins as a new install.
     */
    @Rule
    public final App app = new App();

    /** A first start through the guide, then the avatar of the Me tab opens the sign-in screen. */
    private LoginActivity openSignIn() {
        app.firstStartToHome();
        app.host.tap("Me");
        app.host.await(() -> app.host.topFragment() instanceof SettingFragment);
        app.host.tap("me_avatar");
        return app.host.top(LoginActivity.class);
    }

    /** The sign-in screen closed, the user is recorded by the server and the Me tab (told by LoginEvent) shows the name. */
    private JsonObject signedIn(String key, String name) {
        app.host.await(() -> app.host.topFragment() instanceof SettingFragment);
        assertEquals(name, app.host.text("me_user_name"));
        assertEquals(name, new GeneralStorage(RuntimeEnvironment.getApplication()).getUserName());
        return app.server.getUsers().get(key);
    }

    @Test
    public void twitterSignIn() {
        LoginActivity login = openSignIn();
        app.host.tap("Twitter");
        // The answer goes straight to LoginActivity under the Twitter SDK's request code; id 42
        // and screen name "ali" give the key "Twitter:42" and the name checked by signedIn.
        login.onActivityResult(TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("user_id", 42L).putExtra("screen_name", "ali").putExtra("email", "a@b.c"));
        JsonObject user = signedIn("Twitter:42", "ali");
        assertEquals("a@b.c", user.get("email").getAsString());
        // The result carries no picture URL, so the stored one is derived from the screen name
        // "ali".
        assertEquals("https://twitter.com/ali/profile_image?size=bigger", user.get("profilePic").getAsString());
    }

    @Test
    public void googleSignInShowsTheNameAndAvatar() {
        LoginActivity login = openSignIn();
        app.host.tap("Google");
        // The Google sign-in intent does not resolve to an activity of the app, so the host puts
        // it in outside; get() throws if the tap sent none.
        Intent signIn = app.host.outside.stream().filter(i -> GoogleSignIn.ACTION_SIGN_IN.equals(i.getAction())).findFirst().get();
        String photo = app.server.url() + "/img/green.png";
        // receiveResult hands the answer to the activity that started this intent; photoUrl points
        // at the backend's own image so the avatar loads from this server.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "1")
                .putExtra("displayName", "Ali").putExtra("email", "a@b.c").putExtra("photoUrl", photo));
        JsonObject user = signedIn("Google:1", "Ali");
        assertEquals("a@b.c", user.get("email").getAsString());
        ImageView avatar = (ImageView) app.host.find("me_avatar");
        // the picture from photoUrl (160 px wide), no longer the placeholder
        app.host.await(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160);
    }

    @Test
    public void facebookSignIn() {
        openSignIn();
        // granted at install on a phone; Facebook's sign-in checks it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        app.host.tap("Facebook");
        // FacebookActivity runs inside the app, so the host puts it on its stack; setResult then
        // finish lets the host's next step pass the answer back to LoginActivity.
        FacebookActivity facebook = app.host.top(FacebookActivity.class);
        // The token's user id "77" gives the key "Facebook:77", and the current Profile gives the
        // full name "Ali Abu" that the Me tab must show.
        AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), "77",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, null, null);
        Profile.setCurrentProfile(new Profile("77", "Ali", null, "Abu", "Ali Abu", null));
        facebook.setResult(Activity.RESULT_OK, FacebookAnswer.signedIn(facebook.getIntent(), token));
        facebook.finish();
        JsonObject user = signedIn("Facebook:77", "Ali Abu");
        assertEquals("https://graph.facebook.com/77/picture?type=large", user.get("profilePic").getAsString());
    }

    @Test
    public void signInScreenTakesAStrayResultAndLeftDuringTheLocationWaitOpensNothing() {
        // a result that no sign-in of this screen asked for (it was recreated meanwhile)
        LoginActivity login = (LoginActivity) app.host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.onActivityResult(TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        app.host.back();

        // the guide's location wait, left by the user before its six seconds are up
        app.host.launch();
        // 2000 ms carries the splash to the sign-in offer, as in firstStartToHome.
        app.host.run(2000);
        app.host.tap("Skip");
        // The fix is set before permission is granted, so the guide gets it at once.
        app.host.locate(3.1579, 101.7116);
        app.host.answerPermissions(true);
        assertTrue(app.host.screen().contains("Finding your location"));
        app.host.back(); // the dialog
        app.host.back(); // the screen
        // settle keeps the app's clock still until prayer times are saved; only then does
        // run(7000) let the guide's wait time out with no screen left.
        app.host.settle(() -> new Select().from(PrayTimeEntity.class).exists());
        app.host.run(7000);
        // screen() serves as the failure message, listing whatever is still on top.
        assertNull(app.host.screen(), app.host.top());
    }

    @Test
    public void failedSignInLeavesTheUserSignedOutAndSaysSo() {
        LoginActivity login = openSignIn();
        app.host.tap("Twitter");
        // A cancelled result with null data, as when the user backs out of Twitter.
        login.onActivityResult(TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // 500 ms lets the failure toast be posted.
        app.host.run(500);
        assertEquals("Sign-in failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress_view).getVisibility());
        app.host.back();
        app.host.await(() -> app.host.topFragment() instanceof SettingFragment);
        // Nothing may reach the backend, storage keeps an empty name and the Me tab keeps its
        // signed-out label.
        assertTrue(app.server.getUsers().isEmpty());
        assertEquals("", new GeneralStorage(RuntimeEnvironment.getApplication()).getUserName());
        assertEquals("Sign in", app.host.text("me_user_name"));
    }
}
