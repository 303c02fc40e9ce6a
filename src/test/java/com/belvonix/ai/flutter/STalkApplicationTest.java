/*
 * Checks what STalkApplication sets up at start under Robolectric. The Flutter engine cached as
 * MY_CACHED_ENGINE_ID must have run Dart's main, and XLog must be initialised.
 * BaseApplication.activities must track each activity from creation to destruction.
 */
package com.belvonix.ai.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvonix.ai.audio.BaseApplication;
import com.belvonix.sonictalk.SplashActivity;
import com.elvishew.xlog.XLog;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartSide;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class STalkApplicationTest {

    @Test
    public void startRunsDartOnTheCachedEngineConfiguresLogsAndTracksActivities() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof STalkApplication);
        assertEquals("main", DartSide.of(FlutterEngineCache.getInstance().get("MY_CACHED_ENGINE_ID")).entrypoint());
        // XLog's private initialised flag, read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(XLog.class, "sIsInitialized"));

        // Empty because no activity has been built in this test yet; creating the splash activity
        // adds it and destroying it removes it again.
        assertEquals(Collections.emptyList(), BaseApplication.activities);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals(Collections.singletonList(splash.get()), BaseApplication.activities);
        splash.destroy();
        assertEquals(Collections.emptyList(), BaseApplication.activities);
    }
}
