package com.galvinex.solat.common.entity;

/**
 * Items that BaseSearchableFragment can filter; getSeachable gives the text matched.
 */
public interface Searchable {
    String getSeachable();
}
