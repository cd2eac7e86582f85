package com.galvinex.solat.prayer;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

/**
 * Reply of prayer/content: an empty contents list means nothing changed since the lastModifiedDate
 * that was sent.
 */
public class PrayerList extends BaseResponseEntity {
    public List<PrayerItem> contents;
}
