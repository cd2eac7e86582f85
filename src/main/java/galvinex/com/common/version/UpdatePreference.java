/*
 * Persists update state in the private "apk" SharedPreferences: a needUpdate flag, the version
 * code and path of a downloaded file, and the latest server version code. Writes use apply, so
 * they reach disk asynchronously, but later reads in the same process see them at once.
 */
package galvinex.com.common.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UpdatePreference {

    private static final String TAG = "UpdatePreference";
    private SharedPreferences preferences;

    public UpdatePreference(Context context) {
        preferences = context.getSharedPreferences("apk", Context.MODE_PRIVATE);
    }

    public boolean needUpdate() {
        return preferences.getBoolean("needUpdate", false);
    }

    public void needUpdate(boolean needUpdate) {
        Log.d(TAG, "needUpdate: " + needUpdate);
        preferences.edit().putBoolean("needUpdate", needUpdate).apply();
    }

    public void saveNewVersion(int newVersion) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version", newVersion);
        editor.apply();
    }

    public void saveFile(String file) {
        Log.d(TAG, "saveFile: " + file);
        preferences.edit().putString("file", file).apply();
    }


    /**
     * -1 means no download has been recorded.
     */
    public int getVersionInLocal() {
        return preferences.getInt("version", -1);
    }

    public String getFileInLocal() {
        // Returns an empty string when no file was saved.
        String s = preferences.getString("file", "");
        Log.d(TAG, "getFileInLocal: " + s);
        return s;
    }

    /**
     * -1 means no server version has been saved.
     */
    public int getVersionInServer() {
        return preferences.getInt("version_server", -1);
    }

    public void saveVersionInServer(int version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version_server", version);
        editor.apply();
    }
}
