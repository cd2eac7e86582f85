/*
 * Queues download jobs, then fetches each one in turn on a worker thread, sending its URL through
 * DefaultApplication.route first. For each item the listener gets onStart, any number of
 * onProgress calls, then onFinish or onFail, in that order, since all are posted to one
 * main-thread handler. A failed item does not stop the loop; the next one is tried.
 */
package galvinex.com.common.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.common.Methods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the queued items one after another on a background thread, each to
 * Methods.getAPKDownloadDir + its file name. The listener is called on the main thread.
 */
public class DownloadImpl {
    private Context context;
    /**
     * Fill before calling start(): the worker thread iterates over this list.
     */
    private List<Downloadable> queue = new ArrayList<>();
    /**
     * Must be set before start(), as each posted callback calls it without a null check.
     */
    private OnDownloadListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadImpl(Context context) {
        this.context = context;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void addToQueue(Downloadable downloadable) {
        queue.add(downloadable);
    }

    /**
     * Each call starts a new thread that walks the whole queue from its first item.
     */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                for (Downloadable item : queue) {
                    download(item);
                }
            }
        }.start();
    }

    private void download(final Downloadable item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(item);
            }
        });
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(DefaultApplication.route(item.getUrl())).openConnection();
            // Any status but 200 becomes an IOException, which reaches onFail with the message
            // "HTTP <code>".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no Content-Length, and that value goes to onProgress as the
            // total.
            final int totalSize = connection.getContentLength();
            File file = new File(Methods.getAPKDownloadDir(context) + item.getFileName());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int downloadSize = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                downloadSize += n;
                // A final copy is needed because the posted Runnable captures it while
                // downloadSize keeps growing.
                final int size = downloadSize;
                // One post per read; e.g. a 1 MiB file in reads of at most 8192 bytes gives at
                // least 128 progress calls.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(item, totalSize, size);
                    }
                });
            }
            out.close();
            in.close();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(item);
                }
            });
        } catch (final IOException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(item, e.getMessage());
                }
            });
        }
    }

    public interface OnDownloadListener {
        void onStart(Downloadable info);

        void onFinish(Downloadable downloadable);

        void onFail(Downloadable info, String errorMsg);

        void onProgress(Downloadable info, int totalSize, int downloadSize);
    }
}
