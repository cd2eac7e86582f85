/*
 * Empty EventBus message posted once a state and zone are stored.
 */
package com.galvinex.solat.setting.zone;

public class StateZoneSelectEvent {
    public StateZoneSelectEvent() {
    }
}
