/*
 * Mutable holder for a message's action, cmd and data strings, each with a getter and setter;
 * toString joins all three as "action = …,cmd = …,data = …" and prints null for any field never
 * set.
 */
package com.belvonix.ai.flutter.bean;

import androidx.annotation.NonNull;

public class CmdMsg {
    private String action;
    private String cmd;
    private String data;

    public String getAction() {
        return action;
    }

    public String getCmd() {
        return cmd;
    }

    public String getData() {
        return data;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setData(String data) {
        this.data = data;
    }


    @NonNull
    @Override
    public String toString() {
        return "action = "+action+",cmd = " + cmd +",data = " + data;
    }
}
