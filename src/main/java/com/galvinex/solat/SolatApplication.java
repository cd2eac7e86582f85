/*
 * Sets up the app process: Facebook, Twitter through Fabric, a migration of stored data, the
 * stored language, analytics configuration and Flurry. update runs on every start, but each step
 * is gated by GeneralStorage flags and by whether the app was installed over an older version.
 * That is found by comparing the package's first-install and last-update times.
 */
package com.galvinex.solat;

import android.content.pm.PackageManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.galvinex.solat.fcm.RegistrationIntentService;
import com.galvinex.solat.storage.GeneralStorage;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.news.SettingManager;

import io.fabric.sdk.android.Fabric;

public class SolatApplication extends DefaultApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        String twitterKey = getString(R.string.twitter_key);
        String twitterSecret = getString(R.string.twitter_secret);

        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterKey, twitterSecret);
        // A failure while starting Fabric is logged and ignored, so the remaining setup still
        // runs.
        try {
            Fabric.with(this, new TwitterCore(authConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }

        GeneralStorage storage = new GeneralStorage(getBaseContext());

        update(storage);

        storage.autoSetLang();

        AnalysticsHelper.config();

        enableFlurry();
    }


    private void update(GeneralStorage storage) {
        boolean isInstallFromUpdate = isInstallFromUpdate();
        // Two separate gates apply on an upgrade. isUpdateExecuted() blanks all six last-modified
        // dates, and isUpdateExecuted(3) blanks only the doa and Quran title dates, so both can
        // run on one start.
        if (isInstallFromUpdate) {
            //update from old version
            //clear the time
            if (!storage.isUpdateExecuted()) {
                storage.setLastModifiedDateDoa("");
                storage.setLastModifiedDateJuz("");
                storage.setLastModifiedDatePopAyat("");
                storage.setLastModifiedDatePrayer("");
                storage.setLastModifiedDateQuranList("");
                storage.setLastModifiedDateQuranTitle("");
            }
            if (!storage.isUpdateExecuted(3)) {
                storage.setLastModifiedDateDoa("");
                storage.setLastModifiedDateQuranTitle("");
            }
        }
        // On an upgrade this block registers Quran push for the stored language. For any install
        // it also copies the news source and the text size from before version 12 into the current
        // settings.
        if (!storage.isVersionUpdateExecuted(13)) {
            if (isInstallFromUpdate) {
                // getLang is used as an index into LANGS, so it must be within that array's range.
                String lang = SettingManager.Language.LANGS[storage.getLang()];
                enableQuranPush(lang);
            }
            SettingManager settingManager = SettingManager.getInstance(this);
            storage.setNewsSource(storage.getNewsSource());
            settingManager.setTextSizeChange(storage.getTextSizeFromSettingBeforeVersion12());
        }
    }

    private void enableQuranPush(String lang) {
        RegistrationIntentService.start(this, "ms", lang, 1);
    }

    private void enableFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                    }
                })
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * firstInstallTime equals lastUpdateTime on a fresh install and differs once the app has been
     * updated. If the package is not found, the method reports a fresh install.
     */
    private boolean isInstallFromUpdate() {
        try {
            long firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            long lastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            return firstInstallTime != lastUpdateTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

}
