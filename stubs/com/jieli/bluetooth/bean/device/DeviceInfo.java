// Stand-in for the Jieli RCSP SDK's DeviceInfo: what the manager knows of a connected device after GetTargetInfoCmd.
package com.jieli.bluetooth.bean.device;

import com.jieli.bluetooth.bean.response.TargetInfoResponse;

public class DeviceInfo {
    private final String name;
    private final String authKey;

    public DeviceInfo(TargetInfoResponse response) {
        this.name = response.getName();
        this.authKey = response.getAuthKey();
    }

    public String getName() {
        return name;
    }

    public String getAuthKey() {
        return authKey;
    }
}
