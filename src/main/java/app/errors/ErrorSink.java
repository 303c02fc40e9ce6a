package app.errors;

/**
 * 错误接收器功能实现。
 */
public class ErrorSink implements ErrorCallback {

}
