/*
 * Reply body that MsgDispatcher builds with Gson and returns through a message-channel reply. It
 * names the action and cmd being answered and carries a result of "success" or "fail". The
 * constructor leaves errorInfo null. The dispatcher fills it only when it rejects an unsupported
 * recording device.
 */
package com.belvonix.ai.flutter.bean;

public class Response {
    private String action;
    private String cmd;
    private String result;
    private String errorInfo;

    public Response(String action, String cmd, String result) {
        this.action = action;
        this.cmd = cmd;
        this.result = result;
    }

    public String getAction() {
        return action;
    }

    public String getCmd() {
        return cmd;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getResult() {
        return result;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
