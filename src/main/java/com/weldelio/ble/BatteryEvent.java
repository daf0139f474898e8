/*
 * Wraps a single battery value so it can be passed around as an event object.
 */
package com.weldelio.ble;

public class BatteryEvent {
    public int battery;

    public BatteryEvent(int battery) {
        this.battery = battery;
    }
}
