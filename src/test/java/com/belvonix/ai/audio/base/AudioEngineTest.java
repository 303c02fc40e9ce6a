/*
 * Checks AudioEngine's audio focus cycle against Robolectric's ShadowAudioManager, which records
 * every focus request and abandonment. On resume the engine must request AUDIOFOCUS_GAIN, and on
 * pause it must abandon that same request object. A loss reported to the request's listener must
 * make it ask again with the same AudioFocusRequest.
 */
package com.belvonix.ai.audio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
    @Test
    public void focusIsRequestedOnResumeAbandonedOnPauseAndTakenBackAfterLoss() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Static fields outlive each Robolectric test, so without this getInstance could return an
        // engine tied to an earlier Application.
        ReflectionHelpers.setStaticField(AudioEngine.class, "instance", null);
        AudioEngine engine = AudioEngine.getInstance(app);
        engine.initAudio();

        engine.onResume();
        ShadowAudioManager.AudioFocusRequest requested = audio.getLastAudioFocusRequest();
        AudioFocusRequest request = requested.audioFocusRequest;
        assertNotNull(request);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.getFocusGain());

        engine.onPause();
        assertSame(request, audio.getLastAbandonedAudioFocusRequest());

        requested.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // The shadow wraps each request call in a new record, so a different record proves a
        // second request was made.
        assertNotSame(requested, audio.getLastAudioFocusRequest());
        assertSame(request, audio.getLastAudioFocusRequest().audioFocusRequest);
    }
}
