/*
 * Database row and serializable model for one prayer, stored in the PrayerItem table by
 * ActiveAndroid and exposed through the IDoaItem accessors so the shared detail screen can show
 * it.
 */
package com.galvinex.solat.prayer;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.doa.IDoaItem;
import com.galvinex.solat.common.entity.Searchable;

import java.io.Serializable;

@Table(name = "PrayerItem")
public class PrayerItem extends IDoaItem implements Serializable, Searchable {

    @Column(name =  "prayerTitleText")
    public String prayerTitleText;

    @Column(name =  "prayerArabicText")
    public String prayerArabicText;

    @Column(name =  "prayerEnglishText")
    public String prayerEnglishText;

    @Column(name =  "prayerMalayText")
    public String prayerMalayText;

    @Column(name =  "prayerIndonesiaText")
    public String prayerIndonesiaText;

    @Column(name =  "prayerEnglishUrl")
    public String prayerEnglishUrl;

    @Column(name =  "prayerMalayUrl")
    public String prayerMalayUrl;

    @Column(name =  "prayerIndonesiaUrl")
    public String prayerIndonesiaUrl;

    /**
     * 0-based position assigned by PrayerFragment when it saves server content.
     */
    @Column(name =  "cIndex")
    public int index;

    @Override
    public int getIndex() {
        // Converts to 1-based for display, so a stored 0 shows as 1.
        return index + 1;
    }

    @Override
    public String getTitle(int lang) {
        // Ignores lang and returns the single title text.
        return prayerTitleText;
    }

    @Override
    public String getArabic() {
        return prayerArabicText;
    }

    @Override
    public String getEnglish() {
        return prayerEnglishText;
    }

    @Override
    public String getRomaji() {
        // Romaji reads the Malay text column, the same value that getMalay returns.
        return prayerMalayText;
    }

    @Override
    public String getIndonesia() {
        return prayerIndonesiaText;
    }

    @Override
    public String getMalay() {
        return prayerMalayText;
    }

    @Override
    public String getEnglishUrl() {
        return prayerEnglishUrl;
    }

    @Override
    public String getMalayUrl() {
        return prayerMalayUrl;
    }

    @Override
    public String getIndonesiaUrl() {
        return prayerIndonesiaUrl;
    }

    @Override
    public int getType() {
        return TYPE_PRAYER;
    }

    @Override
    public String getSeachable() {
        // Search matches on the title only.
        return prayerTitleText;
    }
}
