/*
 * Reads this app's own version from the package manager and names the folder that update files are
 * saved to.
 */
package galvinex.com.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class Methods {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for a version code that could not be read.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty name marks a failed lookup.
            return "";
        }
    }

    /**
     * Where new versions are downloaded to; ends with a separator, so a file name can follow.
     */
    public static String getAPKDownloadDir(Context context) {
        // The folder lies in the app's external files area, which is removed when the app is
        // uninstalled.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
    }
}
