/*
 * Turns incoming Firebase data messages into system notifications that open SplashActivity with
 * arguments. onMessageReceived logs every key, then handleMessage drops messages whose
 * limit_versions does not contain the app's version name. Type "1" goes to handleQuranEvent, which
 * bundles chapter and verse under a fixed request code. Any other type goes to handleNewsEvent,
 * which builds a NewsItem keyed by its id and fetches a head image. Both end in startNotification,
 * which posts with the request code as notification id.
 */
package com.galvinex.solat.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.common.quran.BaseSecondaryQuranFragment;
import com.galvinex.solat.splash.SplashActivity;
import com.galvinex.solat.util.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import galvinex.com.news.components.Methods;
import galvinex.com.news.detail.BaseContentNewsDetailFragment;
import galvinex.com.news.entity.NewsItem;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        // Any exception below, such as a missing type or a non-numeric chapter, is caught here, so
        // a bad message is printed and no notification is posted.
        try {
            Log.d(TAG, "onMessageReceived: ");
            for (String key : data.keySet()) {
                Log.d(TAG, key + ", " + data.get(key));
            }
            handleMessage(data);
            Log.d(TAG, message.getMessageId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleMessage(final Map<String, String> extras) throws Exception {
        String version = extras.get("limit_versions");
        // This is a substring test: version name "2.1" passes for "2.1,2.3" and also for "12.1".
        if(version == null || !version.contains(Methods.getVersionName())){
            return;
        }

        String type = extras.get("type");
        // A missing type throws here and is caught in onMessageReceived; "1" selects the Quran
        // path and every other value the news path.
        if (type.equals("1")) {
            handleQuranEvent(extras);
        } else {
            handleNewsEvent(extras);
        }
    }

    private void handleQuranEvent(final Map<String, String> extras) throws Exception {
        //get data
        String strChapter = extras.get("chapter");
        String strVerse = extras.get("verse");

        //build intent
        Intent intent = new Intent(this, SplashActivity.class);
        // Missing or non-numeric chapter or verse makes parseInt throw, ending handling with no
        // notification.
        Bundle bundle = BaseSecondaryQuranFragment.getBundle(Integer.parseInt(strChapter),
                Integer.parseInt(strVerse));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // One fixed code serves as both PendingIntent request code and notification id. A newer
        // Quran push replaces the shown one, and FLAG_UPDATE_CURRENT refreshes the extras of the
        // existing PendingIntent.
        int requestCode = 100;
        PendingIntent pIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        startNotification(requestCode, extras, pIntent, null);
    }

    private void handleNewsEvent(final Map<String, String> extras){
        long newsId = 0;
        String version = extras.get("limit_versions");
        String strType = extras.get("news_type");
        String strNewsid = extras.get("news_id");
        String videoUrl = extras.get("news_video_url");

        // Unparsable values are printed, not thrown: type falls back to 1 and newsId stays 0.
        int type = 1;
        try{
            type = Integer.parseInt(strType);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        try{
            newsId = Long.parseLong(strNewsid);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        log("news id: " + newsId);

        if(version == null || !version.contains(Methods.getVersionName())){
            return;
        }

        log("build intent");
        // The long id is narrowed to int for request code and notification id. Id 5000000000
        // becomes 705032704, and equal ids replace each other's notification.
        int requestCode = (int) newsId;

        NewsItem item = new NewsItem(newsId);
        log(item.toString());
        item.setVideoUrl(videoUrl);
        item.setType(type);
        item.setHeadImg(extras.get("news_head_img"));
        item.setTitle(extras.get("title"));
        item.isFromPush = true;

        Intent intent = new Intent(this, SplashActivity.class);
        Bundle bundle = BaseContentNewsDetailFragment.getArgs(item);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        loadImage(requestCode, extras, pIntent);
    }

    private void loadImage(final int requestCode, final Map<String, String> extras, final PendingIntent pIntent){
        String url = extras.get("news_head_img");
        // Without an image URL, the notification is posted right away with no large icon.
        if(url == null || url.isEmpty()){
            startNotification(requestCode, extras, pIntent, null);
            return;
        }

        // Loads asynchronously; the notification is posted later from one of the callbacks.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                log("start loading image");
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                log("loading failed");
                // A failed download still posts the notification, just without an image.
                startNotification(requestCode, extras, pIntent, null);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                log("loading complete");
                log("image original size: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                // 48 dp in pixels via densityDpi / 160; at 480 dpi that is 48 × 3 = 144 px.
                int size = (int) convertDpToPixel(48, getBaseContext());
                log("image size: " + size);
                Bitmap croppedBitmap = BitmapUtils.cropImage(bitmap);
                // If cropping or resizing returns null, no notification is posted for this
                // message.
                if (croppedBitmap == null) {
                    return;
                }
                log("crop image size: " + croppedBitmap.getWidth() + ", " + croppedBitmap.getHeight());
                Bitmap scaledBitmap = BitmapUtils.getResizedBitmap(croppedBitmap, size, size);
                if (scaledBitmap == null) {
                    return;
                }
                log("scaled image size: " + scaledBitmap.getWidth() + ", " + scaledBitmap.getHeight());
                startNotification(requestCode, extras, pIntent, scaledBitmap);
            }

            private float convertDpToPixel(float dp, Context context){
                Resources resources = context.getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                // 160 dpi is the baseline density where one dp equals one pixel.
                return dp * (metrics.densityDpi / 160f);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // A cancelled load posts no notification.
                log("loading cancel");
            }
        });

    }

    private void startNotification(int requestCode, Map<String, String> extras, PendingIntent pIntent, Bitmap image){

        log("start notification");
        // Reports one "PushReceived" event per notification actually posted.
        AnalysticsHelper.report(getBaseContext(), "PushReceived");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker(extras.get("title"))
                .setContentTitle(extras.get("title"))
                .setContentText(extras.get("subtitle"))
                .setColor(ContextCompat.getColor(this, R.color.theme))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pIntent);
        if (image != null) {
            builder.setLargeIcon(image);
        }

        Notification noti = builder.build();
        // Assigning rather than OR-ing replaces any flags the builder set, leaving only
        // auto-cancel so a tap dismisses it.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The visibility field exists only from Lollipop; public lets the full content show on
            // the lock screen.
            noti.visibility = Notification.VISIBILITY_PUBLIC;
        }
        NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing requestCode as the id makes a notification with the same code replace the
        // earlier one.
        nm.notify(requestCode, noti);
    }

    private void log(String msg){
        Log.d(TAG, msg);
    }
}
