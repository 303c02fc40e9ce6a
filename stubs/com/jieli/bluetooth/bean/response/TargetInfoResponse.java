// Stand-in for the Jieli RCSP SDK's reply to GetTargetInfoCmd: what the device reports about itself.
package com.jieli.bluetooth.bean.response;

public class TargetInfoResponse {
    private final String name;
    private final String authKey;

    public TargetInfoResponse(String name, String authKey) {
        this.name = name;
        this.authKey = authKey;
    }

    public String getName() {
        return name;
    }

    /** Null when the device holds no auth key. */
    public String getAuthKey() {
        return authKey;
    }
}
