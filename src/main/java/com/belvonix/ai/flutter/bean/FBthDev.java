/*
 * Bluetooth device state that MsgDispatcher turns into JSON with Gson and sends to Flutter. Its
 * fields event, code, name, mac, authcode and isconnected become the JSON keys. It has no getters,
 * so Gson reads the fields directly by reflection. The setters let the device listener update one
 * record in place as a device is authorised, activated or dropped.
 */
package com.belvonix.ai.flutter.bean;

public class FBthDev {
    private String event;
    private int code;
    private String name;
    private String mac;
    private String authcode;
    private boolean isconnected;

    public FBthDev(String event, int code, String name, String mac, String authcode, boolean isconnected) {
        this.event = event;
        this.code = code;
        this.name = name;
        this.mac = mac;
        this.authcode = authcode;
        this.isconnected = isconnected;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public void setIsconnected(boolean isconnected) {
        this.isconnected = isconnected;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Sets only the connection flag, leaving event, name, mac and authcode null and code at 0.
     */
    public FBthDev(boolean isconnected) {
        this.isconnected = isconnected;
    }
}
