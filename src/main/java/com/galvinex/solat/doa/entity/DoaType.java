/*
 * Maps a row of the DoaType table, a unique type string and a title that search uses.
 */
package com.galvinex.solat.doa.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.entity.Searchable;

import java.io.Serializable;

@Table(name = "DoaType")
public class DoaType extends Model implements Serializable, Searchable{

    @Column(name = "type", unique = true)
    public String type;

    @Column(name = "title")
    public String title;

    /**
     * Equality and hashCode depend only on type, ignoring id and title. A null type makes either
     * method throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof DoaType){
            return this.type.equals(((DoaType) o).type);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String getSeachable() {
        return title;
    }
}
