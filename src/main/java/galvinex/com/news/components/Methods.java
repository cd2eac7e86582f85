/*
 * Gives build version values, the country code of this build and the device's Wi-Fi MAC address,
 * which is sent with news requests.
 */
package galvinex.com.news.components;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.galvinex.solat.BuildConfig;

public class Methods {

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The country this build is made for: "my", the Malaysian build.
     */
    public static String getCountryVersion() {
        return "my";
    }

    public static String getMacAddress(Context context) {
        // The Wi-Fi service is taken from the application context, so no activity is held by it.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
