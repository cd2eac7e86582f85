/*
 * Stores one Quran verse as an ActiveAndroid row with its text and audio links in several
 * languages, and hands them out through the IDoaItem getters. Saving works as an upsert keyed by
 * chapter and verse: an existing row is reused, its favourite and note are copied onto this
 * object, and only its index and grouping columns may be rewritten.
 */
package com.galvinex.solat.quran.entity;

import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.galvinex.solat.common.doa.IDoaItem;

import java.io.Serializable;

@Table(name = "QuranItem")
public class QuranItem extends IDoaItem implements Serializable {
    /**
     * Packs chapter and verse into one int in setIndexByVerse; keys stay distinct only while every
     * verse is below this value.
     */
    private static final int NUM = 100000;
    @Column(name = "indonesiaText")
    public String indonesiaText;
    @Column(name = "englishText")
    public String englishText;
    @Column(name = "romajiText")
    public String romajiText;
    @Column(name = "arabicText")
    public String arabicText;
    @Column(name = "bahasaText")
    public String bahasaText;
    @Column(name = "cIndex", unique = true)
    public int index;
    @Column(name = "indonesiaUrl")
    public String indonesiaUrl;
    @Column(name = "bahasaUrl")
    public String bahasaUrl;
    @Column(name = "englishUrl")
    public String englishUrl;
    @Column(name = "belongToQuran")
    public long belongToQuran = 0;
    @Column(name = "belongToJuz")
    public long belongToJuz = 0;
    @Column(name = "mp3Url")
    public String mp3Url;
    @Column(name = "isPopular")
    public boolean isPopular;
    @Column(name = "chapterMp3Url")
    public String chapterMp3Url;
    @Column(name = "chapter")
    public int chapter;
    @Column(name = "verse")
    public int verse;
    @Column(name = "hasRead")
    public boolean hasRead;
    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getTitle(int lang) {
        return "verse "  + chapter + ":" + verse;
    }

    @Override
    public String getArabic() {
        return arabicText;
    }

    @Override
    public String getEnglish() {
        return englishText;
    }

    @Override
    public String getRomaji() {
        return romajiText;
    }

    @Override
    public String getIndonesia() {
        return indonesiaText;
    }

    @Override
    public String getMalay() {
        return bahasaText;
    }

    @Override
    public String getEnglishUrl() {
        return englishUrl;
    }

    @Override
    public String getMalayUrl() {
        return bahasaUrl;
    }

    @Override
    public String getIndonesiaUrl() {
        return indonesiaUrl;
    }

    @Override
    public int getType() {
        return TYPE_QURAN;
    }

    @Override
    public boolean equals(Object object) {
        // Two items are equal when their database ids match, whatever their text.
        return object instanceof QuranItem && java.util.Objects.equals(((QuranItem)object).getAAId(), getAAId());
    }

    @Override
    public int hashCode() {
        // The id is turned to text, parsed back and narrowed to int, so it depends on the id
        // alone, as equals does.
        return (int) Long.parseLong(getAAId() + "");
    }

    public void setIndexByVerse() {
        // Example: chapter 2, verse 255 gives 2 * 100000 + 255 = 200255.
        index = chapter * NUM + verse;
    }

    @Override
    public Long save() {
        Log.d("Instant run check", "5");
        // Looks for a stored row with the same chapter and verse first, so saving a verse twice
        // keeps one row.
        QuranItem item = new Select().from(QuranItem.class)
                .where("chapter = ? and verse = ?", chapter, verse)
                .executeSingle();
        Long id;
        if (item != null) {
            Log.d("QuranDAO", "verse " + chapter + ": " +verse + "exists, index " + index + ", id:" + item.mId);
            // Only a stored row whose index is at least NUM gets cIndex, belongToQuran and
            // belongToJuz from this object; a stored 200255 is overwritten, a stored 42 is left as
            // it is. The other columns of the existing row stay unchanged.
            if (item.index >= NUM) {
                Log.d("QuranDAO", "was ayat, now belong to quran = " + belongToQuran);
                new Update(QuranItem.class).set("cIndex = ?, belongToQuran = ?, belongToJuz = ?",
                        index, belongToQuran, belongToJuz).where("Id = ?", item.mId).execute();
            }
            // Takes the stored favourite and note and adopts the row id, so this object now stands
            // for that row.
            this.favourite = item.favourite;
            this.note = item.note;
            this.mId = item.mId;
            id = item.mId;
        }
        else {
            Log.d("QuranDAO", "save " + chapter + ": " + index + ", belong to quran = " + belongToQuran);
            // No row exists yet for this chapter and verse, so the superclass inserts one and
            // returns the new id.
            id = super.save();
        }
        return id;
    }
}
