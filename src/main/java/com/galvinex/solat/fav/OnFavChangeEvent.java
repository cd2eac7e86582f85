/*
 * Pairs a Favouritable item with a flag, add, telling whether the change adds it as a favourite.
 */
package com.galvinex.solat.fav;

import com.galvinex.solat.common.entity.Favouritable;

public class OnFavChangeEvent {

    public Favouritable item;
    public boolean add;

    public OnFavChangeEvent(Favouritable item, boolean add){
        this.item = item;
        this.add = add;
    }

}
