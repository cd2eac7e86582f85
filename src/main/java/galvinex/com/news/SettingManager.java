/*
 * Stores app settings in the private SharedPreferences file "setting" behind one lazily built,
 * process-wide instance. getLanguage combines the stored value with Methods.getCountryVersion to
 * pick a Language constant. getStringLang turns that constant into a code that the ad code uses
 * inside its keys. Ad counters and rotation indexes are keyed by a prefix plus a suffix, so each
 * placement and language keeps its own value.
 */
package galvinex.com.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import galvinex.com.news.components.Methods;

/**
 * Keeps the app settings in SharedPreferences.
 */
public class SettingManager {
    private static SettingManager gSettingManager = null;
    private SharedPreferences mSharedPreferences = null;
    private Context mContext = null;
    /**
     * Made once in init and reused by setLanguage and the two ad flag setters; the other setters
     * open a fresh editor on each call, writing to the same file.
     */
    private SharedPreferences.Editor mEditor = null;
    private Typeface typeFaceTitle;
    private Typeface typeFaceContent;
    
    public static final String SUFFIX_LIST = "list";
    public static final String SUFFIX_NEWS = "news";
    /**
     * Indexed by ad placement: 0 adds no suffix, 1 adds "list" and 2 adds "news".
     */
    public static final String[] SUFFIXES = {"", SUFFIX_LIST, SUFFIX_NEWS};

    /**
     * Only the context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static synchronized SettingManager getInstance(Context context) {
        if (gSettingManager == null) {
            gSettingManager = new SettingManager();
            gSettingManager.init(context);
        }
        return gSettingManager;
    }

    private void init(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * With values written only by setLanguage this yields "ms" or "id"; for example, nothing
     * stored on the "my" country version gives 1, and LANGS[1] is "ms".
     */
    public String getStringLang() {
        int lang = getLanguage();
        return Language.LANGS[lang];
    }

    /**
     * Get Language from SharedPreferences
     *
     * @return the stored language; when it is unset or LANG_ENGLISH, LANG_MALAY for the "my" country
     * version and LANG_INDONESIA otherwise
     */
    public int getLanguage() {
        String country = Methods.getCountryVersion();
        int lang = mSharedPreferences.getInt("language", Language.LANG_ENGLISH);

        // A stored LANG_ENGLISH can't be told apart from the unset default, so both get the
        // country-based choice.
        if (lang == Language.LANG_ENGLISH) {
            if ("my".equals(country)) {
                lang = Language.LANG_MALAY;
            } else {
                lang = Language.LANG_INDONESIA;
            }
        }

        return lang;
    }

    /**
     * Set Language into SharedPreferences
     *
     * @param lang Must be one of Language.LANG_*
     */
    public void setLanguage(int lang) {
        // Any other value is dropped and the old setting stays.
        if (lang == Language.LANG_ENGLISH || lang == Language.LANG_INDONESIA || lang == Language.LANG_MALAY) {
            mEditor.putInt("language", lang).apply();
        }
    }

    public int getAdAgent() {
        return mSharedPreferences.getInt("ad_agent", 1);
    }

    public void setAdAgent(int agent) {
        mSharedPreferences.edit().putInt("ad_agent", agent).apply();
    }

    public int getAdDisplayCount(String suffix) {
        return mSharedPreferences.getInt("ad_display_count" + suffix, 0);
    }

    public void setAdDisplayCount(String suffix, int c) {
        mSharedPreferences.edit().putInt("ad_display_count" + suffix, c).apply();
    }

    public void addAdDisplayCount(String suffix) {
        // The key joins prefix and suffix directly, for example "ad_display_countnews"; apply
        // updates the in-memory value at once, so a following get sees the increment.
        mSharedPreferences.edit().putInt("ad_display_count" + suffix, getAdDisplayCount(suffix) + 1).apply();
    }
    
    public int getBackendAdIndex(String suffix) {
        return mSharedPreferences.getInt("backend_ad_index" + suffix, 0);
    }

    public void setBackendAdIndex(String suffix, int index) {
        mSharedPreferences.edit().putInt("backend_ad_index" + suffix, index).apply();
    }

    /**
     * This method is not thread-safe. Don't do a sequence of get and set. Otherwise the results may be funky.
     */
    public void addBackendAdIndex(String suffix) {
        int index = getBackendAdIndex(suffix);
        index++;
        setBackendAdIndex(suffix, index);
    }

    public void setNewsDetailAd(boolean flag) {
        // commit writes synchronously on the calling thread, unlike the apply used by most
        // setters, and its boolean result is ignored.
        mEditor.putBoolean("news_detail_ad", flag).commit();
    }

    public boolean getNewsDetailAd() {
        return mSharedPreferences.getBoolean("news_detail_ad", true);
    }

    public void setThirdPartyAd(boolean flag) {
        mEditor.putBoolean("3rd_ad", flag).commit();
    }

    public boolean getThirdPartyAd() {
        return mSharedPreferences.getBoolean("3rd_ad", false);
    }

    public float getTextSizeChange() {
        return mSharedPreferences.getFloat("text_size_change", 1);
    }

    /**
     *
     * @param change 1 = normal size
     */
    public void setTextSizeChange(float change) {
        mSharedPreferences.edit().putFloat("text_size_change", change).apply();
    }


    public static class Language {
        public final static int LANG_ENGLISH = 0;
        public final static int LANG_MALAY = 1;
        public final static int LANG_INDONESIA = 2;

        public final static String STR_LANG_ENGLISH = "en";
        public final static String STR_LANG_MALAY = "ms";
        public final static String STR_LANG_INDONESIA = "id";

        /**
         * Ordered like the LANG_ values, so LANGS[LANG_MALAY] is STR_LANG_MALAY.
         */
        public final static String[] LANGS = new String[]{STR_LANG_ENGLISH, STR_LANG_MALAY, STR_LANG_INDONESIA};
    }

}
