/*
 * Maps one Quran chapter's title row onto IQuranTitle, giving its titles in several languages, its
 * verse count and starting index, and the Quran type for favourites. The romaji title is used both
 * as the display title and as the search text.
 */
package com.galvinex.solat.quran.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.common.quran.IQuranTitle;

@Table(name = "QuranTitle")
public class QuranTitleItem extends Model implements IQuranTitle {
    @Column(name = "chapter")
    public int chapter;
    @Column(name = "startingIndex")
    public int startingIndex;
    @Column(name = "totalVerse")
    public int totalVerse;
    @Column(name = "romajiTitleText")
    public String romajiTitleText;
    @Column(name = "indonesiaTitleText")
    public String indonesiaTitleText;
    @Column(name = "englishTitleText")
    public String englishTitleText;
    @Column(name = "arabicTitleText")
    public String arabicTitleText;
    @Column(name = "bahasaTitleText")
    public String bahasaTitleText;
    @Column(name = "isPopular")
    public boolean isPopular;

    @Override
    public String getTitle() {
        return romajiTitleText;
    }

    @Override
    public String getEnglish() {
        // Appends the verse count in brackets with no space before it; title "X" with 7 verses
        // gives "X(7)".
        return englishTitleText + "(" + getTotalVerse() + ")";
    }

    @Override
    public String getMalay() {
        return bahasaTitleText;
    }

    @Override
    public String getIndonesian() {
        return indonesiaTitleText;
    }

    @Override
    public String getArabic() {
        return arabicTitleText;
    }

    @Override
    public int getStartIndex() {
        return startingIndex;
    }

    @Override
    public int getTotalVerse() {
        return totalVerse;
    }

    @Override
    public int getChapter() {
        return chapter;
    }

    @Override
    public long getDbId() {
        // The model's database row id is the id other code gets for this chapter.
        return getAAId();
    }

    @Override
    public int getType() {
        return Favouritable.TYPE_QURAN;
    }

    @Override
    public String getSeachable() {
        return romajiTitleText;
    }
}
