/*
 * Persists the app's user settings and sync bookkeeping in the private "general" SharedPreferences
 * file, while text size and news language are delegated to the shared SettingManager. Each getter
 * reads with a fixed default, and each setter commits asynchronously with apply(). Prayer method,
 * state and zone are kept twice, once for automatic and once for manual location, by adding
 * "_auto" to the key; getAutomatic picks which copy is read or written. Several update and import
 * checks are one-shot: they return the stored flag and then set it, so only the first call per key
 * answers false.
 */
package com.galvinex.solat.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.galvinex.solat.fcm.RegistrationIntentService;
import com.galvinex.solat.util.TimeUtil;
import com.galvinex.solat.util.ValueUtils;

import galvinex.com.news.SettingManager;

import java.util.Locale;

public class GeneralStorage {
    private Context context;
    /**
     * Holds text size and news language; those settings live outside this preferences file.
     */
    private SettingManager sm;

    private SharedPreferences preferences;

    public GeneralStorage(Context context) {
        this.context = context;
        sm = SettingManager.getInstance(context);
        preferences = context.getSharedPreferences("general", Context.MODE_PRIVATE);
    }

    /**
     * Wipes only the "general" file; values kept by SettingManager survive.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }

    public void setAddressLocated(boolean yesNo) {
        preferences.edit().putBoolean("addressLocated", yesNo).apply();
    }

    public boolean isAddressLocated() {
        // Defaults to true, so a fresh install reports the address as located.
        return preferences.getBoolean("addressLocated", true);
    }

    public void setAddressInfo(String state, String zone) {
        // The copy written follows the current mode: "state_auto" and "zone_auto" in automatic
        // mode, otherwise "state" and "zone".
        boolean isAuto = getAutomatic();
        String key = isAuto ? "_auto" : "";
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("state" + key, state);
        editor.putString("zone" + key, zone);
        editor.apply();
    }

    public String getLastKnownState() {
        boolean isAuto = getAutomatic();
        // Reads only the copy for the current mode, so a manual state is not returned in automatic
        // mode; an empty string means nothing is stored for this mode.
        return isAuto ? preferences.getString("state_auto", "") : preferences.getString("state", "");
    }

    public String getLastKnownZone() {
        boolean isAuto = getAutomatic();
        return isAuto ? preferences.getString("zone_auto", "") : preferences.getString("zone", "");
    }

    /**
     * Called when updating. If this method is called, it will return flag on version that haven't update yet.
     * Just like isUpdateExecuted.
     *
     * @param versionCode version that want to check
     * @return flag of update
     */
    public boolean isVersionUpdateExecuted(int versionCode) {
        // Read before the flag is set, so the first call for a version code returns false and
        // every later call returns true. For example, code 12 uses the key "vUpdateExcuted12".
        boolean executed = preferences.getBoolean("vUpdateExcuted" + versionCode, false);
        updateVersionExecuted(versionCode);
        return executed;
    }

    private void updateVersionExecuted(int versionCode) {
        preferences.edit().putBoolean("vUpdateExcuted" + versionCode, true).apply();
    }

    /**
     * A flag to indicate update has been done, only returned once.
     *
     * @return flag for to tell if update has been executed - true for executed
     */
    public boolean isUpdateExecuted() {
        // Code 0 maps to the bare key "bUpdateExcuted", kept apart from numbered keys such as
        // "bUpdateExcuted3".
        return isUpdateExecuted(0);
    }

    public boolean isUpdateExecuted(int activeAndroidCode) {
        // Same read-then-set pattern: the first call per code returns false, and later calls
        // return true.
        boolean executed = preferences.getBoolean("bUpdateExcuted" + (activeAndroidCode == 0 ? "" : activeAndroidCode + ""), false);
        updateExecuted(activeAndroidCode);
        return executed;
    }

    private void updateExecuted(int activeAndroidCode) {
        preferences.edit().putBoolean("bUpdateExcuted" + (activeAndroidCode == 0 ? "" : activeAndroidCode + ""), true).apply();
    }

    public String getLastReadPrayer() {
        // Each last-read getter returns an empty string when nothing has been saved.
        return preferences.getString("last_read_prayer", "");
    }

    public void setLastReadPrayer(String s) {
        preferences.edit().putString("last_read_prayer", s).apply();
    }

    public String getLastReadJuz() {
        return preferences.getString("last_read_juz", "");
    }

    public void setLastReadJuz(String s) {
        preferences.edit().putString("last_read_juz", s).apply();
    }

    public String getLastReadQuran() {
        return preferences.getString("last_read_quran", "");
    }

    public void setLastReadQuran(String s) {
        preferences.edit().putString("last_read_quran", s).apply();
    }

    public String getLastReadDoa() {
        return preferences.getString("last_read_doa", "");
    }

    public void setLastReadDoa(String s) {
        preferences.edit().putString("last_read_doa", s).apply();
    }

    public String getLastModifiedDateJuz() {
        // Dates are stored and returned as given strings; an empty string means no date is known
        // yet.
        return preferences.getString("last_modified_date_juz", "");
    }

    public void setLastModifiedDateJuz(String s) {
        preferences.edit().putString("last_modified_date_juz", s).apply();
    }

    public String getLastModifiedDatePopAyat() {
        return preferences.getString("last_modified_date_pop_ayat", "");
    }

    public void setLastModifiedDatePopAyat(String s) {
        preferences.edit().putString("last_modified_date_pop_ayat", s).apply();
    }

    public String getLastModifiedDateQuranTitle() {
        return preferences.getString("last_modified_date_quran_title", "");
    }

    public void setLastModifiedDateQuranTitle(String s) {
        preferences.edit().putString("last_modified_date_quran_title", s).apply();
    }

    public String getLastModifiedDateDoa() {
        return preferences.getString("last_modified_date_doa", "");
    }

    public void setLastModifiedDateDoa(String s) {
        preferences.edit().putString("last_modified_date_doa", s).apply();
    }

    public String getLastModifiedDateQuranList() {
        return preferences.getString("last_modified_date_quran_list", "");
    }

    public void setLastModifiedDateQuranList(String s) {
        preferences.edit().putString("last_modified_date_quran_list", s).apply();
    }

    public String getLastModifiedDatePrayer() {
        return preferences.getString("last_modified_date_prayer", "");
    }

    public void setLastModifiedDatePrayer(String s) {
        preferences.edit().putString("last_modified_date_prayer", s).apply();
    }

    public long getLastModifiedStateZone() {
        // Zero when no timestamp has been stored.
        return preferences.getLong("last_modified_state_zone", 0);
    }

    public void setLastModifiedStateZone(long l) {
        preferences.edit().putLong("last_modified_state_zone", l).apply();
    }

    public float getTextSizeFromSettingBeforeVersion12() {
        // Reads a local key with default 1, while the current text size goes through
        // SettingManager below.
        return preferences.getFloat("text_size_change", 1);
    }

    public float getTextSizeChange() {
        return sm.getTextSizeChange();
    }

    public void setTextSizeChange(float f) {
        sm.setTextSizeChange(f);
    }

    public int getDailyVerseDays() {
        // The result is the days since the stored start date plus one, so the start day itself
        // counts as day 1; when no start date is stored, today is recorded as the start.
        String startDate = getDailyVerseStartDate();
        if (startDate.equals("")) {
            setDailyVerseDate();
        }

        return TimeUtil.getDaysFrom(startDate) + 1;
    }

    private void setDailyVerseDate() {
        preferences.edit().putString("daily_verse_start_date", TimeUtil.getCurrentDate()).apply();
    }

    private String getDailyVerseStartDate() {
        return preferences.getString("daily_verse_start_date", "");
    }

    public static class Language {
        /**
         * These values double as indexes into SettingManager.Language.LANGS in setLang.
         */
        public static final int LANG_ENGLISH = 0;
        public static final int LANG_MALAY = 1;
        public static final int LANG_INDONESIA = 2;
    }

    public static class Method {
        /**
         * Method codes are stored under the "method" keys and mapped back to country names by
         * getCountry.
         */
        public static final String MALAY = "JAKIM";
        public static final String SIN = "MUIS";
        public static final String INDO = "SIHAT";

    }

    public static final int FLAG_NEWS = 1;
    public static final int FLAG_QURAN = 2;

    public boolean getAutomatic() {
        // Defaults to automatic mode, so unset storage reads and writes the "_auto" keys.
        return preferences.getBoolean("auto", true);
    }

    public void setAutomatic(boolean b) {
        preferences.edit().putBoolean("auto", b).apply();
    }

    public String getUserName() {
        return preferences.getString("userName", "");
    }

    public String getLoginPlatform() {
        return preferences.getString("platform", "");
    }

    public String getUserAviator() {
        return preferences.getString("aviator", "");
    }

    public void setUserAviator(String url) {
        preferences.edit().putString("aviator", url).apply();
    }

    public void setUserInfo(String userName, String aviator) {
        // Both values go through one editor, so they are applied together.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userName", userName);
        editor.putString("aviator", aviator);
        editor.apply();
    }

    public void setMethod(String method, boolean isAuto) {
        // isAuto chooses between "method_auto" and "method"; the caller picks the mode instead of
        // getAutomatic.
        preferences.edit().putString("method" + (isAuto ? "_auto" : ""), method).apply();
    }

    public long getLastPopTime() {
        return preferences.getLong("last_pop_time", 0);
    }

    public void setLastPopTime(long time) {
        preferences.edit().putLong("last_pop_time", time).apply();
    }

    public long getLastUpdateTime() {
        return preferences.getLong("last_update_time", 0);
    }

    public void setLastUpdateTime(long time) {
        preferences.edit().putLong("last_update_time", time).apply();
    }

    public void setHijriAdjustment(int adjustment) {
        preferences.edit().putInt("adjustment", adjustment).apply();
    }

    public int getHijriAdjustment() {
        return preferences.getInt("adjustment", 2);
    }

    public int getHijriAdjustValue() {
        int r = getHijriAdjustment();
        // The stored value is the index of Settings' labels "+2", "+1", "0", "-1", "-2", so the
        // default 2 means no shift. For example, stored 0 gives +2 days and stored 3 gives -1.
        return 2 - r;
    }

    public void setTheme(int theme) {
        preferences.edit().putInt("theme", theme).apply();
    }

    public int getTheme() {
        return preferences.getInt("theme", 0);
    }

    public void setCountry(String country, boolean isAuto) {
        // Matching is by lowercase substring, in the order Indonesia, Singapore, Malaysia. For
        // example, "Republic of Singapore" stores MUIS, and a name matching none leaves the stored
        // method unchanged.
        country = country.toLowerCase();

        if (country.contains("indonesia")) {
            setMethod(Method.INDO, isAuto);
        } else if (country.contains("singapore")) {
            setMethod(Method.SIN, isAuto);
        } else if (country.contains("malaysia")) {
            setMethod(Method.MALAY, isAuto);
        }
    }

    /**
     * get method by currently in use mode
     *
     * @return initialization of method
     */
    public String getMethod() {
        return getMethod(getAutomatic());
    }

    /**
     * get method by specific mode(automatic or manual)
     *
     * @param isAuto auto mode?
     * @return initialization code
     */
    public String getMethod(boolean isAuto) {
        // Falls back to the other mode's copy when this mode has none. For example, in automatic
        // mode with only "method" set to JAKIM, the result is JAKIM; with neither set, it is an
        // empty string.
        String m = preferences.getString("method" + (isAuto ? "_auto" : ""), "");
        if (m.equals("")) {
            m = preferences.getString("method" + (isAuto ? "" : "_auto"), "");
        }

        return m;
    }

    public String getCountry(String method) {
        if (method != null) {
            // A null or unknown method, including the empty string from getMethod, gives an empty
            // country name.
            switch (method) {
                case Method.INDO:
                    return "Indonesia";
                case Method.MALAY:
                    return "Malaysia";
                case Method.SIN:
                    return "Singapore";
            }
        }

        return "";
    }

    public String getCountry() {
        return getCountry(getMethod(getAutomatic()));
    }

    public boolean isFirstTime() {
        // Stays true until setNotFirstTime is called; SplashActivity sends first-time users to
        // login in guide mode.
        return preferences.getBoolean("firstTime", true);
    }

    public void setNotFirstTime() {
        preferences.edit().putBoolean("firstTime", false).apply();
    }

    public Location getLastKnownLocation() {
        // No stored latitude means no location; otherwise both coordinates are parsed back from
        // their stored strings through ValueUtils.safeDoubleValueOf.
        if (preferences.getString("lat", "").isEmpty())
            return null;
        Location l = new Location("");
        l.setLatitude(ValueUtils.safeDoubleValueOf(preferences.getString("lat", "")));
        l.setLongitude(ValueUtils.safeDoubleValueOf(preferences.getString("lng", "")));

        return l;
    }

    public void setLastKnownLocation(Location location) {
        SharedPreferences.Editor editor = preferences.edit();
        // Coordinates are saved as decimal strings by concatenation, which getLastKnownLocation
        // parses back.
        editor.putString("lat", location.getLatitude() + "");
        editor.putString("lng", location.getLongitude() + "");
        editor.apply();
    }

    public int getNewsSource() {
        return sm.getLanguage();
    }

    public void setNewsSource(int lang) {
        // The old value must be read before SettingManager changes, since the service receives
        // both the old and new LANGS entries, for example LANGS[0] then LANGS[1].
        int oldSource = getNewsSource();
        sm.setLanguage(lang);
        RegistrationIntentService.start(context, SettingManager.Language.LANGS[oldSource], SettingManager.Language.LANGS[lang], RegistrationIntentService.FLAG_NEWS);
    }

    public int getLang() {
        return preferences.getInt("lang", Language.LANG_ENGLISH);
    }

    public void setLang(int lang) {
        int oldLang = getLang();
        // Here the service starts before the new value is stored; both LANGS entries are passed
        // with FLAG_QURAN, so both the old and new lang must be valid indexes into LANGS.
        RegistrationIntentService.start(context, SettingManager.Language.LANGS[oldLang], SettingManager.Language.LANGS[lang], RegistrationIntentService.FLAG_QURAN);
        preferences.edit().putInt("lang", lang).apply();
    }

    public void setAAVersion(String tag, int version) {
        preferences.edit().putInt("AAVersion" + tag, version).apply();
    }

    public int getAAVersion(String tag) {
        // Defaults to 2 when no version is stored for the tag.
        return preferences.getInt("AAVersion" + tag, 2);
    }

    public boolean isSpecialImported() {
        // One-shot: the first call returns false and marks the import done; later calls return
        // true.
        boolean result = preferences.getBoolean("imported", false);

        preferences.edit().putBoolean("imported", true).apply();

        return result;
    }

    /**
     * execute only once, and automatically to choose English/Malay/Indonesia.
     *
     * @return if lang has been set before
     */
    public boolean autoSetLang() {
        // The device language is logged on every call, but only the first call changes the
        // setting.
        boolean hasSetBefore = preferences.getBoolean("lang_auto_set", false);

        String lang = Locale.getDefault().getLanguage();
        Log.d("AUTO_LANG", "autoSetLang: " + lang);
        if (!hasSetBefore) {
            // Java's Locale reports Indonesian as the legacy code "in"; any other language falls
            // through the default case into English.
            switch (lang) {
                case "ms":
                    setLang(GeneralStorage.Language.LANG_MALAY);
                    break;
                case "in":
                    setLang(GeneralStorage.Language.LANG_INDONESIA);
                    break;
                default:
                case "en":
                    setLang(GeneralStorage.Language.LANG_ENGLISH);
                    break;
            }

            // Marked after setting, so later calls return true without touching the language.
            preferences.edit().putBoolean("lang_auto_set", true).apply();
        }

        return hasSetBefore;
    }

    public String getLoadingPage() {
        // Holds the splash image URL that SplashActivity shows at launch and refreshes from the
        // server.
        return preferences.getString("loading_page", "");
    }

    public void setLoadingPage(String url) {
        preferences.edit().putString("loading_page", url).apply();
    }

    public boolean isPushEnable(int flag) {
        // Each flag has its own key; for example, FLAG_NEWS reads "push_enabled1". Pushes default
        // to enabled.
        return preferences.getBoolean("push_enabled" + flag, true);
    }

    public void setPushEnable(int flag, boolean isEnable) {
        preferences.edit().putBoolean("push_enabled" + flag, isEnable).apply();
    }

    public void setDisableNewsHubByUser() {
        // Only ever set to true; SplashActivity checks it through hasUserEverChangeNewsHub, so
        // server settings stop overriding the hub choice.
        preferences.edit().putBoolean("news_hub_disable_by_user", true).apply();
    }

    public boolean hasUserEverChangeNewsHub() {
        return preferences.getBoolean("news_hub_disable_by_user", false);
    }

    public boolean isNewsHubEnable() {
        // Defaults to disabled until the user or the server settings enable it.
        return preferences.getBoolean("news_hub_enabled", false);
    }

    public void setNewsHubEnable(boolean isEnable) {
        preferences.edit().putBoolean("news_hub_enabled", isEnable).apply();
    }

    public void setHasNewNews(boolean isNew) {
        preferences.edit().putBoolean("hasNewNews", isNew).apply();
    }

    public boolean hasNewNews() {
        return preferences.getBoolean("hasNewNews", false);
    }

    public boolean isLoadingPopularChapter() {
        // These loading flags default to false.
        return preferences.getBoolean("loadingPopChapter", false);
    }

    public void setLoadingPopularChapter(boolean isLoading) {
        preferences.edit().putBoolean("loadingPopChapter", isLoading).apply();
    }

    public boolean isLoadingPopularAyat() {
        return preferences.getBoolean("loadingPopAyat", false);
    }

    public void setLoadingPopularAyat(boolean isLoading) {
        preferences.edit().putBoolean("loadingPopAyat", isLoading).apply();
    }
}
