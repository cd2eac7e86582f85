package com.galvinex.solat.doa.entity;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

/**
 * Reply of doa/content: an empty contents list means nothing changed since the lastModifiedDate
 * that was sent.
 */
public class DoaList extends BaseResponseEntity {
    public List<DoaItem> contents;
}
