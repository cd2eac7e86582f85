/*
 * Title data for one Quran entry: chapter, database id, names in four languages, verse count,
 * start index and type, all searchable.
 */
package com.galvinex.solat.common.quran;

import com.galvinex.solat.common.entity.Searchable;

public interface IQuranTitle extends Searchable {
    int getChapter();
    long getDbId();
    String getTitle();
    String getArabic();
    String getEnglish();
    String getMalay();
    String getIndonesian();
    int getTotalVerse();
    int getStartIndex();
    int getType();
}
