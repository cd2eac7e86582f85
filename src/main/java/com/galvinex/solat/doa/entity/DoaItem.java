/*
 * Maps one row of the DoaItem table to fields through ActiveAndroid column annotations and serves
 * its texts and audio URLs through the IDoaItem getters. getTitle picks a title column by language
 * code, and getType and getSeachable let favourites and search code treat it like other items.
 */
package com.galvinex.solat.doa.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.doa.IDoaItem;
import com.galvinex.solat.common.entity.Searchable;
import com.galvinex.solat.storage.GeneralStorage;

import java.io.Serializable;

@Table(name = "DoaItem")
public class DoaItem extends IDoaItem implements Serializable, Searchable{

    @Column(name = "cIndex")
    public int index;

    /**
     * Stored under column "doaType". FavActivity looks up the DoaType row with this id, then loads
     * every DoaItem whose doaType column holds it, giving the item's siblings.
     */
    @Column(name = "doaType")
    public long doaTypeId;

    @Column(name = "doaTitleText")
    public String doaTitleText;

    @Column(name = "doaBahasaTitleText")
    public String doaBahasaTitleText;

    @Column(name = "doaIndonesiaTitleText")
    public String doaIndonesiaTitleText;

    @Column(name = "doaArabicText")
    public String doaArabicText;

    @Column(name = "doaRomajiText")
    public String doaRomajiText;

    /**
     * The column name differs from the field name, so the stored column stays "doaEnglishTextwd".
     * Changing either string changes which column is read.
     */
    @Column(name = "doaEnglishTextwd")
    public String doaEnglishText;

    @Column(name = "doaMalayText")
    public String doaMalayText;

    @Column(name = "doaMalayUrl")
    public String doaMalayUrl;

    @Column(name = "doaIndonesiaText")
    public String doaIndonesiaText;

    @Column(name = "doaIndonesiaUrl")
    public String doaIndonesiaUrl;

    @Column(name = "doaEnglishUrl")
    public String doaEnglishUrl;

    public DoaType doaType;

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getTitle(int lang) {
        String title = doaTitleText;
        switch (lang){
            case GeneralStorage.Language.LANG_MALAY:
                title = doaBahasaTitleText;
                break;
            case GeneralStorage.Language.LANG_INDONESIA:
                title = doaIndonesiaTitleText;
                break;
        }

        return title;
    }

    @Override
    public String getArabic() {
        return doaArabicText;
    }

    @Override
    public String getEnglish() {
        return doaEnglishText;
    }

    @Override
    public String getRomaji() {
        return doaRomajiText;
    }

    @Override
    public String getIndonesia() {
        return doaIndonesiaText;
    }

    @Override
    public String getMalay() {
        return doaMalayText;
    }

    @Override
    public String getEnglishUrl() {
        return doaEnglishUrl;
    }

    @Override
    public String getMalayUrl() {
        return doaMalayUrl;
    }

    @Override
    public String getIndonesiaUrl() {
        return doaIndonesiaUrl;
    }

    /**
     * FavActivity switches on this constant to open the item among its doa siblings.
     */
    @Override
    public int getType() {
        return TYPE_DOA;
    }

    /**
     * Always the default title, whatever the display language, so search matches only
     * doaTitleText.
     */
    @Override
    public String getSeachable() {
        return doaTitleText;
    }
}
