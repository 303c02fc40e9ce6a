// Stand-in for the Jieli RCSP SDK's parameter of RequestAdvOpCmd: the operation the device asks for.
package com.jieli.bluetooth.bean.parameter;

public class RequestAdvOpParam {
    private final int op;

    public RequestAdvOpParam(int op) {
        this.op = op;
    }

    public int getOp() {
        return op;
    }
}
