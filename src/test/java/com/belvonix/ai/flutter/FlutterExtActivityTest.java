/*
 * Drives FlutterExtActivity through its lifecycle under Robolectric and checks the result from the
 * Dart side through DartSide. The INIT_PARAMS extra must become the initial route and Dart must
 * start at main. Lifecycle events must reach the messenger channel. The keep-screen-on window flag
 * must hold until the activity is destroyed. FreshProcess runs before each test so singletons from
 * earlier tests do not carry over.
 */
package com.belvonix.ai.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.WindowManager;

import app.bridge.EventMessenger;
import io.flutter.embedding.engine.dart.DartSide;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlutterExtActivityTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
    }

    @Test
    public void lifecycleReachesDartAndScreenStaysOnUntilDestroyed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlutterExtActivity.class)
                .putExtra(FlutterExtActivity.INIT_PARAMS, "/record");
        ActivityController<FlutterExtActivity> controller =
                Robolectric.buildActivity(FlutterExtActivity.class, intent).setup();
        FlutterExtActivity activity = controller.get();
        DartSide dart = DartSide.of(activity.getFlutterEngine());
        assertEquals("/record", dart.initialRoute());
        assertEquals("main", dart.entrypoint());
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);

        controller.pause();
        activity.onBackPressed();
        // Pausing and then pressing back must yield exactly these three events in this order; they
        // are compared as text, so key order matters too.
        assertEquals(Arrays.asList(event(502), event(501), event(500)), dart.messages(EventMessenger.CHANNEL));
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        controller.stop().destroy();
        // The flag survives pause and back; only after stop and destroy must it be cleared.
        assertNotEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
    }

    private static String event(int code) {
        return "{\"code\":" + code + ",\"event\":\"android_event\"}";
    }
}
