// Stand-in for the Jieli RCSP SDK's RequestAdvOpCmd: a request the device sends to the phone.
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;

public class RequestAdvOpCmd extends CommandBase {
    public static final int ID = 196;

    private RequestAdvOpParam param;

    public RequestAdvOpCmd(int type, RequestAdvOpParam param) {
        super(ID, "RequestAdvOpCmd", type);
        this.param = param;
    }

    public RequestAdvOpParam getParam() {
        return param;
    }

    public void setParam(RequestAdvOpParam param) {
        this.param = param;
    }
}
