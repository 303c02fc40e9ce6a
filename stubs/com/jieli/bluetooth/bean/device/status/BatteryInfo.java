// Stand-in for the Jieli RCSP SDK's battery bean: the glasses' battery level in percent.
package com.jieli.bluetooth.bean.device.status;

public class BatteryInfo {
    private final int battery;

    public BatteryInfo(int battery) {
        this.battery = battery;
    }

    public int getBattery() {
        return battery;
    }

    @Override
    public String toString() {
        return "BatteryInfo{battery=" + battery + '}';
    }
}
