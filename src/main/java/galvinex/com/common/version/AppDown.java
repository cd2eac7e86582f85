/*
 * Update descriptor for a new build, filled through public fields. It points either to a Google
 * Play page or to a downloadable APK or patch file.
 */
package galvinex.com.common.version;

import galvinex.com.common.download.Downloadable;

public class AppDown implements Downloadable {
    public String info_ms;
    public String info_en;
    public String info_id;
    public int versionCode;
    public String version;
    public String url;

    /**
     * Both the http and https Play Store prefixes count; any other URL is treated as a direct
     * download.
     */
    public boolean isFromGooglePlay() {
        return url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com");
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFileName() {
        // Example: version "2.1" with a URL ending in .patch gives "2.1.patch"; any other URL
        // gives "2.1.apk".
        return version + (url.endsWith(".patch") ? ".patch" : ".apk");
    }
}
