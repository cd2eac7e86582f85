/*
 * Server reply for state and zone data: a last modified date plus a nested country list.
 */
package com.galvinex.solat.setting.zone;

import com.galvinex.solat.common.entity.BaseResponseEntity;

import java.util.List;

public class StateZoneList extends BaseResponseEntity {
    public Countries contents;

    public class Countries {
        public List<Country> countries;
    }
}
