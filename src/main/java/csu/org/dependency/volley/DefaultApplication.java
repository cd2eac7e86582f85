package csu.org.dependency.volley;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Starts the database, the image loader and the Volley queue that the whole app shares.
 */
public class DefaultApplication extends Application {
    /**
     * Java system property naming the server every request goes to instead of its own scheme and
     * host, e.g. http://127.0.0.1:8080. Unset, URLs go out unchanged.
     */
    public static final String SERVER_PROPERTY = "solat.server";

    private static DefaultApplication sInstance;

    private RequestQueue mRequestQueue;

    public static DefaultApplication getInstance() {
        return sInstance;
    }

    /**
     * Replaces the scheme and host of url by the server setting, keeping path and query:
     * https://api.solat.example/solat/info goes to http://127.0.0.1:8080/solat/info. Spaces are
     * escaped, as Android's HTTP stack does and the JVM's does not.
     */
    public static String route(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        int host = url.indexOf("://");
        if (server == null || server.isEmpty() || host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "/" : url.substring(path).replace(" ", "%20"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        return super.createConnection(route(url), extra);
                    }
                })
                .build());
        // Volley.newRequestQueue needs Apache HttpClient, so the queue is built from HurlStack.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return route(originalUrl);
                    }
                })));
        mRequestQueue.start();
    }

    public void addToRequestQueue(Request<?> request) {
        mRequestQueue.add(request);
    }
}
