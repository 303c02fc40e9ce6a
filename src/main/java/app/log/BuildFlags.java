package app.log;

/**
 * 编译时常量配置类
 * <p>
 * 开/关日志有两个参数调节 Logger.level和 BuildFlags.DEBUG
 */

public final class BuildFlags {
    /**
     * 日志总开关，作为 Logger 的默认值
     */
    public static final boolean DEBUG = true;
}
