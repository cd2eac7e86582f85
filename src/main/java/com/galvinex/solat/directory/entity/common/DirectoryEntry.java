/*
 * ActiveAndroid table model of one directory place, holding its name, address, coordinates,
 * contact, hours, rating, photo URLs and favourite flag. It is Serializable so it can travel
 * between screens, and as a BaseListItem it shows name as the title, address as the subtitle and
 * placeId as the id. flipFavourite only changes the field in memory; nothing here writes it back
 * to the table.
 */
package com.galvinex.solat.directory.entity.common;

import com.activeandroid.DefaultModel;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.directory.BaseListItem;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@Table(name = "DirectoryEntry")
public class DirectoryEntry extends DefaultModel implements Serializable, BaseListItem {
    @Column(name = "placeId")
    public String placeId;
    @Column(name = "name")
    public String name;
    @Column(name = "address")
    public String address;
    @Column(name = "latitude")
    public double latitude;
    @Column(name = "longitude")
    public double longitude;
    @Column(name = "phoneNumber")
    public String phoneNumber;
    @Column(name = "isFavourite")
    public boolean isFavourite = false;
    @Column(name = "openHours")
    public String openHours;
    @Column(name = "rating")
    public float rating;
    @Column(name = "photos")
    public String[] photos;
    @Column(name = "url")
    public String url;
    @Column(name = "nowOpen")
    public boolean nowOpen;

    /**
     * Toggles the flag and returns the new value, so false becomes true and true is returned.
     */
    public boolean flipFavourite() {
        isFavourite = !isFavourite;
        return isFavourite;
    }

    @NotNull
    @Override
    public String getTitle() {
        return name;
    }

    @NotNull
    @Override
    public String getSub() {
        return address;
    }

    @NotNull
    @Override
    public String getStringId() {
        return placeId;
    }
}
