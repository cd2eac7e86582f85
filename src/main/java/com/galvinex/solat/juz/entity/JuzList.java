package com.galvinex.solat.juz.entity;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

/**
 * Reply of quran/juzinfos: an empty contents list means nothing changed since the lastModifiedDate
 * that was sent.
 */
public class JuzList extends BaseResponseEntity {
    public List<JuzTitleItem> contents;
}
