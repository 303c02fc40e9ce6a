package com.belvonix.ai.audio.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import com.belvonix.ai.audio.R;
import com.belvonix.ai.audio.mbutton.MusicService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.engine.MusicServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayEngineTest {
    /** Records what reaches the transport controls, which do not reach the session here. */
    static class RecordingEngine extends PlayEngine {
        final List<String> calls = new ArrayList<>();

        RecordingEngine(Context context) {
            super(context);
        }

        @Override
        public void playAudio(String url, int channel) {
            calls.add(url + " " + channel);
        }

        @Override
        public void stopAudio() {
            calls.add("stop");
        }
    }

    @Before
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(MusicServiceImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(PlayEngine.class, "instance", null);
    }

    @Test
    public void startupJingleLoadsFromTheServiceAndStopsAfterThreeSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingEngine engine = new RecordingEngine(app);
        ReflectionHelpers.setStaticField(PlayEngine.class, "instance", engine);
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));

        engine.connect();
        engine.start();
        shadowOf(Looper.getMainLooper()).idle();
        String jingle = "android.resource://" + app.getPackageName() + "/" + R.raw.jinglebells + " -1";
        assertEquals(Collections.singletonList(jingle), engine.calls);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(1, engine.calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("stop", engine.calls.get(1));
    }
}
