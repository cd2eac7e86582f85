/*
 * Drives an in-app update flow that is set up with chained setters and started by execute. If
 * UpdatePreference already records a newer downloaded build, it applies a stored patch in a
 * PatchTask or offers to install the stored APK. Otherwise it asks the caller's
 * OnNewVersionCheckCallback for server version info. A Play Store entry gets a dialog that opens
 * the store. A direct file downloads at once on Wi-Fi, or after the user confirms the dialog
 * otherwise. Finished downloads are recorded, patches are merged with the installed APK, and the
 * completion notification launches the installer.
 */
package galvinex.com.common.version;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.yyh.lib.bsdiff.PatchUtils;

import galvinex.com.common.Methods;
import galvinex.com.common.R;
import galvinex.com.common.download.DownloadImpl;
import galvinex.com.common.download.Downloadable;
import galvinex.com.common.download.WiFiUtils;

import java.io.File;

public class CDNVersionChecker {

    private static final String TAG = "CDNVersionChecker";
    private Activity context;
    private NotificationManager nm;
    /**
     * nm and mBuilder stay null until initNotificationBuilder runs, which happens only just before
     * a download, so onProgress and PatchTask.onPostExecute check mBuilder first.
     */
    private NotificationCompat.Builder mBuilder;
    private OnNewVersionCheckCallback onNewVersionCheckCallback;
    /**
     * Serves as both the notification small icon and the dialog image.
     */
    @DrawableRes
    private int icon;
    @StringRes
    private int title;
    @StringRes
    private int subTitle;
    /**
     * Shared persisted state: the downloaded version code, the local file path, the server version
     * code and the needUpdate flag.
     */
    private UpdatePreference updatePreference;


    public CDNVersionChecker(Activity context) {
        // The Activity is kept for UI-thread posting, dialogs, notifications and finishing after
        // an install is started.
        this.context = context;
        updatePreference = new UpdatePreference(context);
    }

    /**
     * Without a callback, execute does nothing unless a newer local file is already recorded.
     */
    public CDNVersionChecker setCallback(@NonNull OnNewVersionCheckCallback callback) {
        this.onNewVersionCheckCallback = callback;
        return this;
    }

    public CDNVersionChecker setIcon(@DrawableRes int icon) {
        this.icon = icon;
        return this;
    }

    public CDNVersionChecker setTitle(@StringRes int title) {
        this.title = title;
        return this;
    }

    public CDNVersionChecker setSubtitle(@StringRes int subtitle) {
        this.subTitle = subtitle;
        return this;
    }




    /**
     * A recorded version above the installed version code means a file was downloaded in an
     * earlier run. Example: stored 12 against installed 11 with path ".../2.1.patch" starts a
     * PatchTask, while a stored .apk path shows the install dialog with a null AppDown.
     * getVersionInLocal returns -1 when nothing was saved, which falls below any non-negative
     * installed code, so a fresh install goes to the server check.
     */
    public void execute() {
        int version = updatePreference.getVersionInLocal();
        if (version > Methods.getVersionCode(context)) {
            String file = updatePreference.getFileInLocal();
            if (file.endsWith(".patch")) {
                new PatchTask(file).execute();
            } else {
                showDialog(null);
            }
        } else if (onNewVersionCheckCallback != null) {
            // The implementer reports back through onNewVersion on any thread. For that reason the
            // dialog branches in onNewVersion post to the UI thread with runOnUiThread.
            onNewVersionCheckCallback.checkNewVersion(new WhyTwoCallbacks() {
                @Override
                public void onNewVersion(final VersionEntity version) {
                    CDNVersionChecker.this.onNewVersion(version);
                }
            });
        }
    }

    /**
     * A null entity or missing contents clears needUpdate and stops. Otherwise the server version
     * code is saved for UpdateReminder. Play Store entries then always get the dialog. Direct
     * files set needUpdate and either download silently on Wi-Fi or wait for the user through the
     * dialog.
     */
    private void onNewVersion(final VersionEntity version) {
        if (version == null || version.contents == null) {
            updatePreference.needUpdate(false);
            return;
        }
        updatePreference.saveVersionInServer(version.contents.versionCode);
        // This branch saves the server version but leaves needUpdate unchanged.
        if (version.contents.isFromGooglePlay()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CDNVersionChecker.this.showDialog(version.contents);
                }
            });
        } else {
            updatePreference.needUpdate(true);
            boolean isWiFiOn = WiFiUtils.isWiFiOn(context);
            if (isWiFiOn) {
                // The builder must exist before the download starts, because onProgress and the
                // completion path notify through it.
                initNotificationBuilder();
                createDownloadTask(version.contents);
            } else {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CDNVersionChecker.this.showDialog(version.contents);
                    }
                });
            }
        }
    }


    private void initNotificationBuilder() {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(icon)
                .setContentTitle("Download new version")
                .setContentText("Download in progress");
        mBuilder.setAutoCancel(true);
    }

    /**
     * Queues appDown on a new DownloadImpl and starts it. The listener throttles progress
     * notifications and, on finish, records the version code and full path, then either patches or
     * posts the install notification.
     */
    private void createDownloadTask(final AppDown appDown) {
        String url = appDown.url;
        // Takes the last path segment, e.g. ".../app/2.1.patch" gives "2.1.patch". It is only
        // logged; the saved path uses downloadable.getFileName() instead.
        int lastIndex = url.lastIndexOf("/");
        String fileName = url.substring(lastIndex + 1);
        Log.d(TAG, "createDownloadTask: " + fileName);
        DownloadImpl downloader = new DownloadImpl(context);
        downloader.setOnDownloadListener(new DownloadImpl.OnDownloadListener() {
            // Progress notifications are limited to one per UPDATE_WINDOW (1000 ms), so of several
            // progress calls within a second only the first posts.
            private long lastUpdateTime = 0l;
            private int UPDATE_WINDOW = 1000;

            @Override
            public void onStart(Downloadable info) {
            }

            @Override
            public void onFinish(Downloadable downloadable) {
                // The full path is the download directory string followed by getFileName(), for
                // example ending in "2.1.apk" or "2.1.patch".
                String downloadDir = Methods.getAPKDownloadDir(context) + downloadable.getFileName();
                // Version and path are stored before any patching, so a later execute finds them
                // even if the app closes first.
                updatePreference.saveNewVersion(appDown.versionCode);
                updatePreference.saveFile(downloadDir);
                if (downloadable.getFileName().endsWith(".patch")) {
                    new PatchTask(downloadDir).execute();
                } else {
                    notificationOnComplete(downloadDir);
                }
            }

            @Override
            public void onFail(Downloadable info, String errorMsg) {
                // A failure only shows a toast; needUpdate stays as it was and no version or file
                // is recorded.
                Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(Downloadable info, int totalSize, int downloadSize) {

                if (mBuilder != null && System.currentTimeMillis() - lastUpdateTime >= UPDATE_WINDOW) {
                    lastUpdateTime = System.currentTimeMillis();
                    mBuilder.setProgress(totalSize, downloadSize, false);
                    notifyNotification();
                }
            }

        });
        downloader.addToQueue(appDown);
        downloader.start();
    }

    /**
     * Notification id 10 is shared by progress, completion and patch failure, so each post
     * replaces the previous one.
     */
    private void notifyNotification() {
        nm.notify(10, mBuilder.build());
    }

    /**
     * Clears the progress bar and makes a tap open the package installer on the finished file.
     */
    private void notificationOnComplete(String downloadDir) {
        mBuilder.setContentText(context.getString(R.string.download_complete));
        mBuilder.setProgress(0, 0, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(downloadDir)), "application/vnd.android.package-archive");
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 10, intent, 0));
        nm.notify(10, mBuilder.build());
    }


    /**
     * A null appDown means a complete file is already on disk, so the button installs it and
     * finishes the Activity. A Play Store entry opens the store URL, and any other entry starts
     * the download. The dialog is cancelable except for Play Store entries.
     */
    private void showDialog(final AppDown appDown) {
        UpdateDialog dialog = new UpdateDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).setImage(icon)
                .setUpdateTitle(title)
                .setUpdateSubtitle(subTitle).setOnUpdateClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (appDown == null) {
                            String file = updatePreference.getFileInLocal();
                            provokeInstall(file);
                            context.finish();
                        } else {
                            if (appDown.isFromGooglePlay()) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(appDown.getUrl())));
                            } else {
                                initNotificationBuilder();
                                createDownloadTask(appDown);
                            }
                        }
                    }
                });
        dialog.setCancelable(appDown == null || !appDown.isFromGooglePlay());
        // show() can throw if the Activity window is no longer valid; the exception is only
        // printed.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Patch paths are ignored here; only a path not ending in .patch starts the installer.
     */
    private void provokeInstall(String downloadDir) {
        if (!downloadDir.endsWith(".patch")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(downloadDir)), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Rebuilds a full APK in the background by applying the downloaded patch to the installed
     * app's own APK (sourceDir). The output goes next to the patch, with .apk in place of .patch.
     * On success the new path replaces the stored file, so later installs and the notification use
     * the APK.
     */
    private class PatchTask extends AsyncTask<String, Void, Integer> {
        private static final int WHAT_SUCCESS = 1;
        private static final int WHAT_FAIL_PATCH = 2;
        private String desDir;
        private String patch = "";

        PatchTask(String path) {
            patch = path;
            // replace swaps every ".patch" occurrence in the path, e.g. "/d/2.1.patch" becomes
            // "/d/2.1.apk".
            desDir = path.replace(".patch", ".apk");
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d(TAG, "doInBackground: ");
            Integer result;
            try {
                String srcDir;
                srcDir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
                Log.d(TAG, "old: " + srcDir);
                Log.d(TAG, "new: " + desDir);
                Log.d(TAG, "patch: " + patch);
                // Arguments are old APK, output APK, patch. A return of 0 counts as success; any
                // other value or any exception counts as failure.
                int patchResult = PatchUtils.getInstance().patch(srcDir, desDir, patch);
                Log.d(TAG, "doInBackground finish: " + patchResult);
                if (patchResult == 0) {
                    updatePreference.saveFile(desDir);
                    result = WHAT_SUCCESS;
                } else {
                    result = WHAT_FAIL_PATCH;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = WHAT_FAIL_PATCH;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d(TAG, "onPostExecute: " + integer);
            // When started from execute without a download, no builder exists, so the result is
            // not shown even though a successful patch still updates the stored path.
            if (mBuilder == null) return;
            if (integer == WHAT_SUCCESS) {
                String file = updatePreference.getFileInLocal();
                notificationOnComplete(file);
            } else {
                mBuilder.setContentTitle(context.getString(R.string.download_failed));
                notifyNotification();
            }
        }
    }


    /**
     * Implemented by the host to fetch version info in its own way and report it through the given
     * WhyTwoCallbacks.
     */
    public interface OnNewVersionCheckCallback {
        void checkNewVersion(WhyTwoCallbacks callbacks);
    }

    public interface WhyTwoCallbacks {
        void onNewVersion(VersionEntity entity);
    }
}
