package app.errors;

/**
 * 错误回调接口。
 */
public interface ErrorCallback extends h.a_2<Throwable> {

}
