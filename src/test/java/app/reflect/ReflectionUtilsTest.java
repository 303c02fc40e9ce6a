/*
 * Checks ReflectionUtils' proxy helpers. wrapHandler turns a target into an InvocationHandler that
 * unwrap hands back, and newProxy builds an interface proxy that forwards calls and lets the
 * target's exceptions through as they are. A null handler or target yields null. resolveMethod
 * must look an interface method up through the given class loader. isAllowed must honour ":dev"
 * entries only on debug builds, with the build type set through ShadowBuild.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilsTest {

    @Test
    public void proxyForwardsCallsAndExceptionsToTheWrappedTarget() throws Exception {
        Callable<String> target = () -> "done";
        InvocationHandler handler = ReflectionUtils.wrapHandler(target);
        // unwrap returns the very target object, not a copy.
        assertSame(target, ReflectionUtils.unwrap(handler));
        @SuppressWarnings("unchecked")
        Callable<String> proxy = ReflectionUtils.newProxy(Callable.class, handler);
        assertEquals("done", proxy.call());

        Callable<String> failing = () -> {
            throw new IllegalStateException("boom");
        };
        try {
            // The target's IllegalStateException arrives as itself with its message, not wrapped
            // in InvocationTargetException or UndeclaredThrowableException.
            ReflectionUtils.newProxy(Callable.class, ReflectionUtils.wrapHandler(failing)).call();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }
        assertNull(ReflectionUtils.newProxy(Callable.class, null));
        assertNull(ReflectionUtils.wrapHandler(null));
    }

    @Test
    public void resolveMethodFindsOnlyMethodsTheInterfaceDeclares() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        assertEquals("call", ReflectionUtils.resolveMethod(Callable.class.getMethod("call"), loader).getName());
        try {
            // A loader with a null parent cannot see the test's Named interface, so resolution
            // fails with ClassNotFoundException rather than returning null.
            ReflectionUtils.resolveMethod(Named.class.getMethod("name"), new ClassLoader(null) {
            });
            fail();
        } catch (ClassNotFoundException expected) {
        }
        try {
            // A handler that wrapHandler did not make fails the cast inside unwrap.
            ReflectionUtils.unwrap((proxy, method, args) -> null);
            fail();
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void devEntriesCountOnlyOnDebugBuilds() {
        // Entries are class names, and a ":dev" suffix marks one that counts only on debug builds.
        List<String> allowed = List.of("a.B", "c.D:dev");
        assertTrue(ReflectionUtils.isAllowed(allowed, "a.B"));
        ShadowBuild.setType("user");
        assertFalse(ReflectionUtils.isAllowed(allowed, "c.D"));
        // The same entry that "user" rejected passes under "userdebug", so that build type counts
        // as debug.
        ShadowBuild.setType("userdebug");
        assertTrue(ReflectionUtils.isAllowed(allowed, "c.D"));
    }

    interface Named {
        String name();
    }
}
