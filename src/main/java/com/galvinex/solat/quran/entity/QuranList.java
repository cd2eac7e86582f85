package com.galvinex.solat.quran.entity;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

/**
 * Reply of quran/list (the asked slice of verses) and of quran/isPopular.
 */
public class QuranList extends BaseResponseEntity {
    public List<QuranItem> contents;
}
