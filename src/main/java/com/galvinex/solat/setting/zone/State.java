/*
 * ActiveAndroid row for one state, linked to its country, whose getZones reads the zone rows that
 * point back at it. The zones list holds either server data or what getZones returned.
 */
package com.galvinex.solat.setting.zone;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "state")
public class State extends Model implements Serializable, Stringable {
    @Column(name = "CName")
    public String name;
    @Column(name = "zones")
    public List<Zone> zones;
    @Column(name = "country")
    public Country country;

    public List<Zone> getZones() {
        return getMany(Zone.class, "state");
    }

    @Override
    public String getString() {
        return name;
    }
}
