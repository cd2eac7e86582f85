/*
 * Maps some prayer-name keys to other spellings when the stored language is Indonesian and returns
 * every other key unchanged. The language is read once, in the constructor, so a later setting
 * change needs a new instance.
 */
package com.galvinex.solat.util;

import android.content.Context;

import com.galvinex.solat.storage.GeneralStorage;

import java.util.HashMap;

public class TranslateUtil {
    private HashMap<String, String> map = new HashMap<>();
    private int lang;
    public TranslateUtil (Context context) {
        lang = new GeneralStorage(context).getLang();
        map.put("syuruk", "syuruq");
        map.put("zohor", "dzuhur");
        map.put("asar", "ashar");
        map.put("isyak", "isya");
    }

    /**
     * Keys missing from the map pass through even in Indonesian.
     */
    public String getPrayerKey (String s) {
        String key = s;
        if (lang == GeneralStorage.Language.LANG_INDONESIA) {
            String value = map.get(s);
            if (value != null) {
                key = value;
            }
        }
        return key;
    }
}
