/*
 * Error payload pushed to Flutter as Gson JSON, carrying the exception text and a result string.
 */
package com.belvonix.ai.flutter.bean;

import androidx.annotation.NonNull;

public class ResponseException {
    /**
     * Fixed at "exception" with no setter, so every serialized instance carries this tag for
     * Flutter to recognise.
     */
    private String event = "exception";
    private String exception;
    private String result;

    /**
     * Forces result to "fail"; the two-argument constructor lets the caller choose the result, and
     * MsgDispatcher always passes "fail" there.
     */
    public ResponseException(String exception) {
        this.result = "fail";
        this.exception = exception;
    }

    public String getException() {
        return exception;
    }

    public String getResult() {
        return result;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @NonNull
    @Override
    public String toString() {
        return  "ResponseException{" +
                "event='" + event + '\'' +
                ", exception='" + exception + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

    public ResponseException(String exception, String result) {
        this.exception = exception;
        this.result = result;
    }
}
