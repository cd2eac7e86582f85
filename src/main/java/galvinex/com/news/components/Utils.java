/*
 * Static helpers for news text, manifest meta-data, package checks, text sizes and relative times.
 * The meta-data getters share one pattern: an empty key skips the lookup, and any exception is
 * printed before the starting value is returned. getDisplayTime picks the largest non-zero unit
 * between the news time and now, and builds the phrase from string resources.
 */
package galvinex.com.news.components;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import galvinex.com.news.R;

import java.util.Date;

public class Utils {

    /**
     * 目前原样返回字符串
     */
    public static String filterIlleaglStr(String oriStr) {
        return oriStr;
    }

    /**
     * 把 "NN>L"、"N>L" 换行标志替换为换行符，并去掉 "R>L"
     */
    public static String replaceHuanHang(String oriStr) {

        if(!TextUtils.isEmpty(oriStr)) {
            // "NN>L" is replaced first because "N>L" is inside it; in the other order, "NN>L"
            // would become "N" plus one newline.
            String ret = oriStr.replace("NN>L","\n\n");
            ret = ret.replace("N>L","\n");
            ret = ret.replace("R>L","");
            return ret;
        }
        return oriStr;
    }

    public static String replaceHuanHangWithNone(String oriStr) {

        if(!TextUtils.isEmpty(oriStr)) {
            // Same markers as replaceHuanHang, removed instead of turned into newlines; null or
            // empty input comes back as is.
            String ret = oriStr.replace("NN>L","");
            ret = ret.replace("N>L","");
            ret = ret.replace("R>L","");
            return ret;
        }
        return oriStr;
    }

    /**
     * 获取 Metadata Int值
     */
    public static int getMetaDataInt(Context context, String metaKey){

        int meta_result = -1;
        if (!TextUtils.isEmpty(metaKey)) {
            ApplicationInfo appInfo;
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // Bundle.getInt gives 0 for a missing key, so -1 only means an empty key or a
                // failed lookup, such as an app with no meta-data bundle.
                meta_result = appInfo.metaData.getInt(metaKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return meta_result;
    }

    /**
     * 获取 Metadata StringValue值
     */
    public static String getMetaDataString(Context context, String metaKey) {
        String meta_result = "";
        if (!TextUtils.isEmpty(metaKey)) {
            ApplicationInfo appInfo;
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // getString gives null for a missing key, so the result can be null even though it
                // starts as "".
                meta_result = appInfo.metaData.getString(metaKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return meta_result;
    }

    /**
     * 获取 Metadata Boolean值
     */
    public static boolean getMetaDataBoolean(Context context, String metaKey) {
        boolean meta_result = false;
        if (!TextUtils.isEmpty(metaKey)) {
            ApplicationInfo appInfo;
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // A missing key and a failed lookup both give false.
                meta_result = appInfo.metaData.getBoolean(metaKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return meta_result;
    }

    /**
     * 检查包名为 {packageName} 的APP是否安装
     */
    public static boolean checkPackage(Context context, String packageName) {
        boolean ret = false;
        if (packageName == null || "".equals(packageName))
            return ret;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }


    public static float getTextSize(Resources res, int id) {
        // getDimension is already in pixels (14dp at density 2.0 gives 28); rounds half up.
        float f = res.getDimension(id);
        final int pixels = (int) (f + 0.5f);
        return pixels;
    }

    /**
     * 统一处理新闻时间显示逻辑
     */
    public static String getDisplayTime(Context context, long newsTime) {
        // 0 means no time and gives an empty string.
        if (newsTime == 0) {
            return "";
        }

        Resources res = context.getResources();
        String tms = "";
        final String mday;
        final String mhour;
        final String mmin;
        final String endb4;
        final String enWithS;

        Date newsDate = new Date(newsTime);
        Date nowDate = new Date();

        // Counts whole minutes elapsed, with integer division dropping the seconds; a time in the
        // future gives a count of zero or less and falls through to the time_moment_ago text.
        long countTime = (nowDate.getTime() - newsDate.getTime()) / 1000 / 60;

        tms = "";
        long hours = (countTime / 60);
        long days = (hours / 24);

        // Only the largest non-zero unit is shown: 205 minutes gives days 0, hours 3 and minutes
        // 25, so the text is "3 " plus time_hour, time_s and time_ago.
        hours = hours % 24;
        countTime = countTime % 60;
        mday = res.getString(R.string.time_day);
        mhour = res.getString(R.string.time_hour);
        mmin = res.getString(R.string.time_min);
        enWithS = res.getString(R.string.time_s);
        endb4 = " " + res.getString(R.string.time_ago);

        if (days > 0) {
            // Exactly one of a unit takes the singular form; any other count adds the time_s
            // suffix.
            if (days == 1) {
                tms = days + " " + mday + endb4;
            } else {
                tms = days + " " + mday + enWithS + endb4;
            }
        } else if (hours > 0) {
            if (hours == 1) {
                tms = tms + hours + " " + mhour + endb4;
            } else {
                tms = tms + hours + " " + mhour + enWithS + endb4;
            }
        } else if (countTime > 0) {
            if (countTime == 1) {
                tms = tms + countTime + " " + mmin + endb4;
            } else {
                tms = tms + countTime + " " + mmin + enWithS + endb4;
            }
        } else {
            tms = res.getString(R.string.time_moment_ago);
        }
        return tms;
    }

}
