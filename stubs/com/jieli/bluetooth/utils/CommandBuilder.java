// Stand-in for the Jieli RCSP SDK's CommandBuilder: builds the commands the project sends.
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetTargetInfoCmd;

public class CommandBuilder {
    /** The mask tells which parts of the device info are asked for. */
    public static CommandBase buildGetDeviceInfoCmd(int mask) {
        return new GetTargetInfoCmd(mask);
    }
}
