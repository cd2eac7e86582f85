/*
 * Sign-in screen: the pressed button's tag picks a platform login from LoginFactory, and the
 * result is checked with the server through RequestProvider before the user's name and picture are
 * stored. When opened from the setup guide (EXTRA_IS_IN_GUIDE), a successful login goes on to ask
 * for location permission, start BasePrayTimeService and, after a fixed wait, open MainActivity or
 * GuideMethodActivity depending on whether pray times were stored. Otherwise it posts a LoginEvent
 * and returns the user's name, platform and picture to the caller as the activity result. The
 * login field links the button press, the forwarded activity results and the listener callbacks.
 */
package com.galvinex.solat.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvinex.solat.MainActivity;
import com.galvinex.solat.R;
import com.galvinex.solat.account.login.AbsLogin;
import com.galvinex.solat.account.login.LoginFactory;
import com.galvinex.solat.account.login.UserInfo;
import com.galvinex.solat.common.BaseTitleBarActivity;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.guide.GuideMethodActivity;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.internet.RequestProvider;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class LoginActivity extends BaseTitleBarActivity {

    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_USER_AVIATOR = "aviator";
    public static final String EXTRA_IS_IN_GUIDE = "isInGuide";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    View progressView;
    View skipTv;

    /**
     * Chooses what a successful login does: carry on into location and pray-time setup when true,
     * or hand a result back to the caller and finish when false.
     */
    private boolean isInGuide = false;
    /** Holds the pray-time wait, which is dropped when this screen is destroyed. */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideTitleBar();
        progressView = findViewById(R.id.login_progress_view);
        skipTv = findViewById(R.id.login_skip_tv);

        isInGuide = getIntent().getBooleanExtra(EXTRA_IS_IN_GUIDE, false);

        // The skip control is offered only during the guide.
        if (!isInGuide) {
            skipTv.setVisibility(View.GONE);
        } else {
            skipTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the pending wait could still dismiss its dialog and start another activity
        // after this screen has gone.
        mHandler.removeCallbacksAndMessages(null);

        log("onDestroy");
    }

    /**
     * Replaced on each login press and kept so that onActivityResult can forward results to the
     * platform that is signing in.
     */
    private AbsLogin login;

    /**
     * Receives the platform outcome; success moves on to server verification, and failure is also
     * used directly when the platform returned no user info.
     */
    private AbsLogin.OnLoginResultListener mListener = new AbsLogin.OnLoginResultListener() {
        @Override
        public void onSucceed(String platform, UserInfo userInfo) {
            try {
                LoginActivity.this.login(platform, userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed() {
            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();

            hideProgressView();
        }
    };

    private void requestPrayTime() {
        startService(new Intent(this, BasePrayTimeService.class));
    }

    private void requestPrayTimeInDialog() {
        log("request pray time start");

        requestPrayTime();

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading_location));
        dialog.show();
        // Runs after 6 * 1000 = 6000 ms, giving the started service that long to store pray times.
        // The code waits a fixed time rather than reacting to the service, unless the screen is
        // destroyed first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();

                // After the wait, no stored rows means the location lookup did not finish in time;
                // letsGo still runs once the alert is dismissed, and the OK button dismisses it.
                if (!new Select().from(PrayTimeEntity.class).exists()) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(R.string.location_failed_title)
                            .setMessage(R.string.location_failed_message)
                            .setPositiveButton(R.string.ok, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    letsGo();
                                }
                            }).show();
                } else {
                    letsGo();
                }
            }
        }, 6 * 1000);

        log("request pray time ends");
    }

    private void requestPermission() {
        String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;

        // If permission is already granted, the fetch starts at once; otherwise the answer arrives
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            requestPrayTimeInDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty grantResults array is treated as a denial, so the user moves on without
                // a pray-time fetch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPrayTimeInDialog();
                } else {
                    letsGo();
                }
                // Other request codes are ignored here.
                return;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    /**
     * The view is not used, which is why the login response passes null.
     */
    public void next(View view) {
        requestPermission();
    }

    /**
     * No stored pray time turns automatic mode off and sends the user to choose a method manually;
     * stored rows turn it on and open the main screen. Both paths finish this screen.
     */
    private void letsGo() {
        if (new Select().from(PrayTimeEntity.class).executeSingle() == null) {
            mGeneralStorage.setAutomatic(false);
            startActivity(new Intent(this, GuideMethodActivity.class));
            finish();
        } else {
            mGeneralStorage.setAutomatic(true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void login(View view) {

        // Shown before the lookup; it is hidden again if the factory returns nothing, by onFailed,
        // and by the server response and error callbacks.
        progressView.setVisibility(View.VISIBLE);

        // The tag must equal one of the platform names LoginFactory compares against, such as the
        // facebook string resource.
        String name = (String) view.getTag();

        login(name);
    }

    private void hideProgressView() {
        progressView.setVisibility(View.GONE);
    }

    private void login(String platformName) {

        login = LoginFactory.getLoginByName(platformName, this, mListener);

        // An unrecognised platform name starts nothing, so only the progress view is reset.
        if (login == null) {
            hideProgressView();
        } else {
            login.login();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the platform SDK can complete its sign-in flow, when this screen started one.
        if (login != null) {
            login.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void login(final String platform, final UserInfo userInfo) throws JSONException {

        // A null userInfo sends no server request and counts as a failed login.
        boolean isLoginedVerifyingInfoValid = userInfo != null;
        if (isLoginedVerifyingInfoValid) {

            Response.Listener<LoginResponse> listener = new Response.Listener<LoginResponse>() {
                @Override
                public void onResponse(LoginResponse response) {
                    hideProgressView();

                    // Only status 1 counts as accepted; a null response or any other status shows
                    // the failure toast, and nothing is stored.
                    if (response != null && response.status == 1) {

                        // Stored only after the server accepts the login.
                        mGeneralStorage.setUserInfo(userInfo.nickName, userInfo.profilePic);

                        if (isInGuide) {
                            // Within the guide, login leads straight into the permission and
                            // pray-time steps.
                            next(null);
                        } else {
                            // Outside the guide, subscribers are told about the login and the
                            // caller receives the name, platform and picture through the result
                            // extras.
                            EventBus.getDefault().post(new LoginEvent());

                            LoginActivity.this.setResult(RESULT_OK,
                                    new Intent()
                                        .putExtra(EXTRA_USER_NAME, userInfo.nickName)
                                        .putExtra(EXTRA_PLATFORM, platform)
                                        .putExtra(EXTRA_USER_AVIATOR, userInfo.profilePic));
                            finish();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Network errors hide the progress view without showing a message.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    hideProgressView();
                }
            };
            new RequestProvider().login(platform, userInfo, listener, errorListener);
        } else {
            mListener.onFailed();
        }
    }
}
