package com.galvinex.solat.common.doa;

import com.galvinex.solat.common.entity.Favouritable;

/**
 * An item with Arabic text, its romanisation and the English, Malay and Indonesian translations,
 * each with its share URL: a doa, a prayer or a Quran verse.
 */
public abstract class IDoaItem extends Favouritable {

    public abstract int getIndex();

    public abstract String getArabic();

    public abstract String getEnglish();

    public abstract String getRomaji();

    public abstract String getIndonesia();

    public abstract String getMalay();

    public abstract String getEnglishUrl();

    public abstract String getMalayUrl();

    public abstract String getIndonesiaUrl();
}
