/*
 * Checks that RecordManager accepts the system audio source at the SDK level Robolectric runs.
 * Once Build.VERSION.SDK_INT is set to Android 9 it must refuse it, leaving the last accepted
 * source in the shared RecordConfig.
 */
package com.belvonix.ai.audio.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    @Test
    public void systemSourceRefusedBelowAndroid10() {
        RecordManager manager = RecordManager.getInstance();
        RecordConfig config = RecordService.getRecordConfig();
        assertTrue(manager.setAudioSource(RecordConfig.SOURCE_SYSTEM));
        assertEquals(RecordConfig.SOURCE_SYSTEM, config.getSource());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is changed by reflection and restored in finally;
        // the source goes back to the microphone there too because the config outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertTrue(manager.setAudioSource(2));     // Bluetooth mic, as device 1 sets it
            assertFalse(manager.setAudioSource(RecordConfig.SOURCE_SYSTEM));
            assertEquals(2, config.getSource());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            manager.setAudioSource(RecordConfig.SOURCE_MIC);
        }
    }
}
