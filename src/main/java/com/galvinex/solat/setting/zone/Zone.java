/*
 * ActiveAndroid row for one zone, holding its name and the state it belongs to; getString gives
 * that name for display.
 */
package com.galvinex.solat.setting.zone;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "zone")
public class Zone extends Model implements Serializable, Stringable {
    @Column(name = "CName")
    public String name;
    @Column(name = "state")
    public State state;

    @Override
    public String getString() {
        return name;
    }
}
