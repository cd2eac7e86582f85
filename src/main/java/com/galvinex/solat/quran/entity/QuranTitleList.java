package com.galvinex.solat.quran.entity;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

/**
 * Reply of quran/titles: an empty contents list means nothing changed since the lastModifiedDate
 * that was sent.
 */
public class QuranTitleList extends BaseResponseEntity {
    public List<QuranTitleItem> contents;
}
