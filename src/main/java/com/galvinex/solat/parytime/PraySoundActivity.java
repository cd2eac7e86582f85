/*
 * Shows a dialog about the azan that PraySoundService is currently handling and, while sound
 * plays, offers to mute it. Any dismissal of the dialog opens the splash screen and closes this
 * activity. onCreate only binds to an already running service and builds the dialog in
 * onServiceConnected. If no connection arrives, the activity closes itself after one minute
 * through a delayed finish, unless it has been destroyed first.
 */
package com.galvinex.solat.parytime;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;

import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import galvinex.com.news.components.BaseActivity;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.splash.SplashActivity;

public class PraySoundActivity extends BaseActivity {
    /**
     * Set in onDestroy so the delayed finish skips an activity that has already been torn down.
     */
    private boolean hasBeenDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPlaying();
        // Auto-closes after 60 000 ms (1000 * 60); the Handler is created on the main thread, so
        // the runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasBeenDestroyed) {
                    finish();
                }
            }
        }, 1000 * 60);
    }

    private void checkPlaying() {
        Intent intent = new Intent(this, PraySoundService.class);
        // Flags 0 means no BIND_AUTO_CREATE, so the connection fires only if the service is
        // already running and this activity never starts it.
        bindService(intent, mPraySoundConnection, 0);
    }

    private ServiceConnection mPraySoundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to PraySoundService, cast the IBinder to get the service instance
            final PraySoundService.LocalBinder binder = (PraySoundService.LocalBinder) service;
            final PraySoundService mService = binder.getService();

            // Null when nothing has been played since the service was created, which shows a
            // generic text; otherwise the message is the entity's key and value joined by " - ".
            PrayTimeEntity entity = mService.getCurrentPlaying();
            String message;
            if (entity == null) {
                message = getString(R.string.solat_playing);
            } else {
                message = entity.key + " - " + entity.value;
            }

            // The dialog cannot be cancelled by back or an outside tap, so it closes only through
            // a button, and every dismissal leads to SplashActivity.
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(PraySoundActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setCancelable(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            startActivity(new Intent(PraySoundActivity.this, SplashActivity.class));
                            PraySoundActivity.this.finish();
                        }
                    });

            // Cancel and Mute are offered only while the player runs unmuted; otherwise a single
            // OK button closes the dialog.
            if (mService.isSoundPlaying()) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(R.string.mute, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // AlertDialog buttons dismiss the dialog after their click, so
                                // muting also leads on to the splash screen.
                                mService.mute();
                            }
                        });
            } else {
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
            }
            builder.show();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service's process dies unexpectedly, not on a normal unbind.
            PraySoundActivity.this.finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics records this screen's visible time.
        AnalysticsHelper.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalysticsHelper.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasBeenDestroyed = true;
        // Pairs with the bindService call in onCreate.
        unbindService(mPraySoundConnection);
    }
}
