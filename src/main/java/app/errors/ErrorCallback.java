package app.errors;

/**
 * 错误回调接口。
 */
public interface ErrorCallback extends base.Callback<Throwable> {

}
