/*
 * Resets app state between Robolectric tests by clearing each listed singleton's static instance
 * field by reflection. It then creates the MusicService and registers its media-browser binder, so
 * that binding to that component from the new Application returns it. Tests call start before
 * building any engine or activity, or those would reuse the previous test's objects.
 */
package com.belvonix.ai.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import com.belvonix.ai.audio.mbutton.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new Application but keeps static fields: dropping the app's
 * singletons makes each test start as a new process would. The host binds the media service.
 */
public final class FreshProcess {
    /**
     * Looked up with Class.forName; each class must exist and have a static field named instance,
     * or start throws.
     */
    private static final String[] SINGLETONS = {
            "com.belvonix.ai.flutter.channel.MsgDispatcher", "com.belvonix.ai.audio.DevMng",
            "com.belvonix.ai.audio.base.PlayEngine", "com.belvonix.ai.audio.base.AudioEngine",
            "com.belvonix.ai.audio.base.RecordEngine", "media.engine.MusicServiceImpl"};
    /** The bound service, kept alive as the system keeps it: its binder holds it only weakly. */
    private static MusicService service;

    private FreshProcess() {
    }

    public static Application start() throws Exception {
        for (String name : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
        }
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(MusicService.class);
        // The binder comes from onBind with the media browser service action, the action
        // MediaBrowserServiceCompat clients bind with.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return app;
    }
}
