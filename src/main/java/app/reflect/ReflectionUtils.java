/*
 * Builds dynamic proxies that forward each interface call to a target object across class loaders,
 * and checks interface names against an allow-list. wrapHandler turns a target into a
 * TargetHandler, and newProxy puts that handler behind an implementation of the given interface.
 * Each proxied call goes through invoke, which resolves the method again by the interface's name
 * in the target's class loader and then invokes it on the target. unwrap returns that target.
 */
package app.reflect;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

/**
 * 反射封装工具类
 */
public class ReflectionUtils {


    /**
     * 创建类反射代理
     *
     * @param <T>        接口类型
     * @param clazz      接口类（必须为接口类型）
     * @param handler    代理调用的处理器
     * @return 接口代理实例，处理器为null时返回null
     */
    @Nullable
    public static  <T> T newProxy(@NonNull Class<T> clazz,
                                        @Nullable InvocationHandler handler) {
        // A null handler yields null instead of a proxy; if clazz is not an interface, Proxy
        // throws IllegalArgumentException, and the interface must be visible to the class loader
        // of ReflectionUtils.
        if (handler == null) return null;

        return clazz.cast(
                Proxy.newProxyInstance(
                        ReflectionUtils.class.getClassLoader(),
                        new Class[]{clazz},
                        handler
                )
        );
    }

    /**
     * 接口必须在允许列表中（调试版本也接受带 ":dev" 后缀的条目）
     */
    public static  boolean isAllowed(Collection<String> allowedInterfaces, String iface) {
        boolean prodAllowed = allowedInterfaces.contains(iface); // 生产环境允许名单
        // With the list {"a.Foo:dev"}, "a.Foo" passes only when Build.TYPE is eng or userdebug;
        // with {"a.Foo"} it passes on every build.
        boolean devAllowed = isDebugBuild() && allowedInterfaces.contains(iface + ":dev"); // 开发环境后缀检查
        return prodAllowed || devAllowed;
    }

    private static  boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
    /**
     * 包装为InvocationHandler
     *
     * @param instance 接口实现
     * @return 转发调用的InvocationHandler
     */
    @Nullable
    public static InvocationHandler wrapHandler(@Nullable Object instance) {
        if (instance == null) {
            return null;
        }
        return new TargetHandler(instance);
    }

    /** 获取原始实现 */
    @Nullable
    public static Object unwrap(@Nullable InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        // A handler not created by wrapHandler throws ClassCastException here.
        return ((TargetHandler) handler).getTarget();
    }

    /**
     * 私有实现：目标方法处理（通过代理接收所有方法调用）
     */
    private static class TargetHandler implements InvocationHandler {
        private final Object target;

        public TargetHandler(@NonNull Object target) {
            this.target = target;
        }

        @NonNull
        public Object getTarget() {
            return target;
        }

        @Nullable
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {

            // The lookup runs on every call against the target's loader, so there the interface
            // can be a separate copy of the same-named type; equals, hashCode and toString resolve
            // on java.lang.Object.
            ClassLoader loader = target.getClass().getClassLoader();
            try {
                Method realMethod = resolveMethod(method, loader);
                return realMethod.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException(); // 直接传递原始异常
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }


    /** 在指定类加载器中解析同名类的同一方法 */
    public static Method resolveMethod(Method interfaceMethod, ClassLoader loader)
            throws ClassNotFoundException, NoSuchMethodException {
        String interfaceName = interfaceMethod.getDeclaringClass().getName();
        Class<?> implClass = Class.forName(interfaceName, true, loader);
        Class<?>[] paramTypes = interfaceMethod.getParameterTypes();
        // The parameter types come from the caller's Method, so if loader holds its own copy of a
        // parameter class, this throws NoSuchMethodException, which invoke wraps in a
        // RuntimeException.
        return implClass.getDeclaredMethod(interfaceMethod.getName(), paramTypes);
    }
}
