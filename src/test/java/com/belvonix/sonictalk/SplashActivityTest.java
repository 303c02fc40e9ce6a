/*
 * Robolectric tests of the splash screen's hand-off. Built from the app's launch intent, the
 * activity must start the Flutter host activity 1100 ms after resume and then finish. It must hold
 * that hand-off while paused, and it must finish at once when relaunched with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT. Each test moves the main looper's fake clock with idleFor, so
 * delays are counted in simulated time and posted work runs only when the test idles.
 */
package com.belvonix.sonictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belvonix.ai.flutter.FlutterExtActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses the package's launch intent so the splash starts as the launcher would start it; the
     * brought-to-front test adds a flag to a fresh copy of this intent.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void handsOffToFlutterAfter1100ms() {
        // setup() would let the first frame advance the clock; the delay counts from onResume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).create().start().resume().get();
        // 1099 ms is one short of the delay, so nothing may have started yet and the splash must
        // not be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1099));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The last millisecond reaches 1100 ms. The started intent is resolved through the package
        // manager, so the check compares the activity it reaches rather than how the intent names
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent enter = shadowOf(app).getNextStartedActivity();
        assertEquals(FlutterExtActivity.class.getName(),
                app.getPackageManager().resolveActivity(enter, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingDuringTheDelayHoldsTheHandOffUntilResumed() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).create().start().resume();
        // The activity pauses 600 ms into the delay; the next 2000 ms would pass the 1100 ms mark,
        // yet nothing may start while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(app).getNextStartedActivity());

        // After resuming, the hand-off fires within 2000 ms, and the second null shows that only
        // one start was made.
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closesAtOnceWhenBroughtToFrontWhileTheAppRuns() {
        // This first splash stands for the app already running; the relaunch must already be
        // finishing after onCreate alone, before start or resume.
        Robolectric.buildActivity(SplashActivity.class, launcher()).create();
        Intent relaunch = launcher().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(SplashActivity.class, relaunch).create().get().isFinishing());
    }
}
