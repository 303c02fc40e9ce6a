// Stand-in for the Jieli RCSP SDK's GetTargetInfoCmd: asks the device for its info; the reply fills the response.
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;

public class GetTargetInfoCmd extends CommandBase {
    public static final int ID = 3;

    private final int mask;
    private TargetInfoResponse response;

    public GetTargetInfoCmd(int mask) {
        super(ID, "GetTargetInfoCmd", TYPE_PARAM_RESPONSE);
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public TargetInfoResponse getResponse() {
        return response;
    }

    public void setResponse(TargetInfoResponse response) {
        this.response = response;
    }
}
