/*
 * Checks the Google Play page for a newer version name while a splash screen counts down.
 * GetLatestVersion scrapes the softwareVersion element in the background, and onPostExecute
 * compares it with the installed version name, segment by segment. When the store version is
 * newer, it sets needUpdate and schedules an UpdateReminder two days ahead. If the answer came
 * within TIME_GAP and the splash is still alive, it pauses the countdown and shows a dialog that
 * either opens the store or resumes the countdown.
 */
package galvinex.com.common.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.galvinex.solat.AnalysticsHelper;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.common.Methods;
import galvinex.com.common.R;

import org.jsoup.Jsoup;

public class SplashVersionChecker {

    private static final String TAG = "SplashVersionChecker";
    /**
     * TIME_GAP (1200 ms) is both the network timeout and the longest delay after which the dialog
     * may still interrupt the splash.
     */
    private static final int TIME_GAP = 1200;
    private Activity context;

    @DrawableRes
    private int icon;
    @StringRes
    private int title;
    @StringRes
    private int subTitle;
    private ISplash splash;
    private UpdatePreference updatePreference;

    /**
     * The ISplash supplies the Activity and controls the countdown, so it must return a live
     * Activity at construction.
     */
    public SplashVersionChecker(ISplash splash) {
        this.splash = splash;
        this.context = splash.getActivity();
        updatePreference = new UpdatePreference(context);
    }

    public SplashVersionChecker setIcon(@DrawableRes int icon) {
        this.icon = icon;
        return this;
    }

    public SplashVersionChecker setTitle(@StringRes int title) {
        this.title = title;
        return this;
    }

    public SplashVersionChecker setSubtitle(@StringRes int subtitle) {
        this.subTitle = subtitle;
        return this;
    }

    public void execute() {
        checkUpdateFromGP();
    }

    private void checkUpdateFromGP() {
        new GetLatestVersion().execute();
    }

    private class GetLatestVersion extends AsyncTask<String, String, String> {

        /**
         * Stays null when the request or parsing fails, which onPostExecute treats as no result.
         */
        String latestVersion;
        private long startTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Taken just before the request, so the gap measured later includes network time.
                startTime = System.currentTimeMillis();
                // If the page has no div with itemprop=softwareVersion, first() returns null and
                // ownText throws, and the catch turns this into a null result.
                latestVersion = Jsoup.connect(DefaultApplication.route("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                        .timeout(TIME_GAP)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return latestVersion;
        }

        @Override
        protected void onPostExecute(String latestVersion) {
            String currentVersion = Methods.getVersionName(context);
            // A missing installed or store version ends the check without touching needUpdate.
            if (currentVersion == null || currentVersion.isEmpty() || latestVersion == null || latestVersion.isEmpty())
                return;
            // Example: store "1.2.10" gives 10210 and installed "1.2.9" gives 10209, so cV < lV
            // and an update is found.
            long lV = value(latestVersion);
            long cV = value(currentVersion);
            if (cV < lV) {
                updatePreference.needUpdate(true);
                // 1000*60*60*24*2 is 172,800,000 ms, or two days. When the reminder fires it
                // re-checks needUpdate itself.
                UpdateReminder.addReminder(context, System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2, icon, title, subTitle);
                long gap = System.currentTimeMillis() - startTime;
                Log.d(TAG, "time gap" + gap);
                // A slow answer or a destroyed splash still records needUpdate and the reminder,
                // but shows no dialog.
                if (gap <= TIME_GAP && !splash.isDestroyed()) {
                    splash.stopCountDown();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(subTitle);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AnalysticsHelper.report(context, "UpdateDialog", "click", "yes");
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AnalysticsHelper.report(context, "UpdateDialog", "click", "no");
                            splash.resumeCountDown();
                        }
                    });
                    // Not cancelable, so only the two buttons close it. Yes leaves the countdown
                    // stopped, and only cancel resumes it.
                    builder.setCancelable(false);
                    builder.show();
                }
            }else{
                // An equal or older store version clears needUpdate, which also keeps pending
                // reminders from notifying.
                updatePreference.needUpdate(false);
            }
        }
    }

    // Turns a dotted version name into a comparable number, base 100 per segment.
    private long value(String version) {
        // Splits at the last dot recursively, so "1.2.3" becomes (1*100+2)*100+3 = 10203. A
        // segment that is not a plain integer makes Long.valueOf throw NumberFormatException.
        version = version.trim();
        long v = 0;
        if (version.contains(".")) {
            int lastIndex = version.lastIndexOf(".");
            v = value(version.substring(0, lastIndex)) * 100 + value(version.substring(lastIndex + 1));
        } else {
            v = Long.valueOf(version);
        }
        return v;
    }
}
