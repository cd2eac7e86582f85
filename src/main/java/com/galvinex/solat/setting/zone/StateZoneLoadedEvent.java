/*
 * EventBus message carrying a server reply that contained countries.
 */
package com.galvinex.solat.setting.zone;

public class StateZoneLoadedEvent {
    public StateZoneList stateZoneList;

    public StateZoneLoadedEvent(StateZoneList stateZoneList) {
        this.stateZoneList = stateZoneList;
    }
}
