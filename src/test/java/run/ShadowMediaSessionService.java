/*
 * Routes media session traffic within one process. createSession wraps each framework callback
 * stub in a Session and keeps it in a static list ordered by the last setActive call. A Session is
 * one InvocationHandler behind two dynamic proxies, the ISession the app holds and the
 * ISessionController its controllers get, and the proxy argument tells the two apart. Controller
 * transport calls are renamed into the callback's on-methods with the caller's pid and uid
 * inserted, and anything unhandled falls through to a default proxy answer.
 */
package run;

import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.view.KeyEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's media session service, which Robolectric leaves out. A controller's
 * transport calls (play, pause, stop, playFromMediaId, playFromUri, next, previous, ...) and its
 * media buttons reach the callback of the session whose token it holds, and a media key the system
 * dispatches reaches the session last made active. The session's own callback stub runs each one
 * on the session's handler, as on a phone. Registered for every run in robolectric.properties.
 */
@Implements(MediaSessionManager.class)
public class ShadowMediaSessionService extends ShadowMediaSessionManager {
    /** The sessions of the process, the one last made active at the end. */
    private static final List<Session> sessions = new CopyOnWriteArrayList<>();

    /**
     * A new session goes to the end of the list inactive, so it receives no system media key until
     * setActive(true).
     */
    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        Session session = new Session(callback);
        sessions.add(session);
        return session.binder;
    }

    /** A media key pressed on the phone or a headset, as the input system hands it on. */
    @Implementation
    protected void dispatchMediaKeyEventAsSystemService(KeyEvent key) throws RemoteException {
        // Scanning from the end picks the most recently activated session that is still active; a
        // later inactive session is passed over, so each key reaches at most one session.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).active) {
                sessions.get(i).callback.onMediaButton("android", Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key), 0, null);
                return;
            }
        }
    }

    @Resetter
    public static void reset() {
        // Clearing between runs keeps the sessions of one test from receiving keys dispatched in
        // the next.
        sessions.clear();
        ShadowMediaSessionManager.reset();
    }

    private static final class Session implements InvocationHandler {
        final ISessionCallback callback;
        /**
         * Both proxies share this handler, and invoke compares the proxy argument with controller
         * to know which side was called.
         */
        final ISession binder = (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(),
                new Class<?>[] {ISession.class}, this);
        final ISessionController controller = (ISessionController) Proxy.newProxyInstance(
                ISessionController.class.getClassLoader(), new Class<?>[] {ISessionController.class}, this);
        /**
         * Written by setActive on the caller's thread and read when a key is dispatched.
         */
        volatile boolean active;

        Session(ISessionCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                // Object methods run on the Session itself, so equals and hashCode are its
                // identity, which sessions.remove(this) relies on.
                return method.invoke(this, args);
            } else if (name.equals("getController")) {
                return controller;
            } else if (name.equals("setActive")) {
                // Activating and deactivating both move the session to the end of the list; this
                // branch has no return, so the call then falls through to the default answer
                // below.
                active = (Boolean) args[0];
                sessions.remove(this);
                sessions.add(this);
            } else if (name.equals("destroySession")) {
                sessions.remove(this);
            } else if (name.equals("sendMediaButton")) {
                callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                // Reports the button as handled to the controller.
                return true;
            } else if (proxy == controller && args != null && args[0] instanceof String) {
                // play(package, ...) becomes onPlay(package, pid, uid, ...), and so on
                String on = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method target : ISessionCallback.class.getMethods()) {
                    // Matching is by name and parameter count alone: for example, a controller
                    // call of three arguments, the package first, goes to the on-method of five
                    // parameters, namely package, pid, uid, then the other two.
                    if (target.getName().equals(on) && target.getParameterCount() == args.length + 2) {
                        Object[] all = new Object[args.length + 2];
                        all[0] = args[0];
                        all[1] = Process.myPid();
                        all[2] = Process.myUid();
                        System.arraycopy(args, 1, all, 3, args.length - 1);
                        return target.invoke(callback, all);
                    }
                }
            }
            // anything else answers as Robolectric's own session service does
            return method.invoke(ReflectionHelpers.createDeepProxy(method.getDeclaringClass()), args);
        }
    }
}
