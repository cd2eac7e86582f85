/*
 * ActiveAndroid row for one country with its name; getStates reads the state rows whose country
 * column points at this row.
 */
package com.galvinex.solat.setting.zone;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "country")
public class Country extends Model implements Serializable {
    @Column(name = "CName")
    public String name;
    @Column(name = "states")
    public List<State> states;

    public List<State> getStates(){
        return getMany(State.class, "country");
    }
}
