/*
 * Holds the recording settings that RecordHelper reads: source, sample rate, channel mask and PCM
 * encoding, with WAV as the only output format. The defaults are microphone, 16000 Hz, mono and
 * 16-bit PCM, and only the source has a setter. getAudioSource maps the app's own source numbers
 * to AudioRecord sources. getChannelCount and getBitsPerSample turn the Android constants into the
 * plain numbers the WAV header needs.
 */
package com.belvonix.ai.audio.recorder;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * What to record from and how: format, source, sample rate, channel and encoding.
 */
public class RecordConfig {
    /** phone microphone */
    public static final int SOURCE_MIC = 0;
    /** audio the system plays (Android 10 and newer) */
    public static final int SOURCE_SYSTEM = 1;
    /** Bluetooth headset microphone */
    public static final int SOURCE_BLUETOOTH = 2;

    public enum RecordFormat {
        WAV(".wav");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private RecordFormat format = RecordFormat.WAV;
    private int source = SOURCE_MIC;
    private int sampleRate = 16000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;

    public RecordFormat getFormat() {
        return format;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * The AudioRecord source for this config's source; values other than the three known ones
     * record from the microphone.
     */
    public int getAudioSource() {
        switch (source) {
            case SOURCE_SYSTEM:
                return MediaRecorder.AudioSource.REMOTE_SUBMIX;
            case SOURCE_BLUETOOTH:
                return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            default:
                return MediaRecorder.AudioSource.MIC;
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getEncodingConfig() {
        return encodingConfig;
    }

    /**
     * Any mask other than stereo counts as one channel.
     */
    public int getChannelCount() {
        return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    /**
     * Any encoding other than 8-bit PCM reports 16 bits.
     */
    public int getBitsPerSample() {
        return encodingConfig == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }
}
