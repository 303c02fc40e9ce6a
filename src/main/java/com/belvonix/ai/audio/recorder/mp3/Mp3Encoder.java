/*
 * Loads a native library when the class is first used and exposes its MP3 encoding calls as static
 * methods; the four-argument init forwards a fixed quality value of 7.
 */
package com.belvonix.ai.audio.recorder.mp3;

/**
 * mp3编码
 */
public class Mp3Encoder {
    static {
        System.loadLibrary("nolo_mp3lame");
    }

    public static void init(int sampleRateInHz, int channelConfig, int bitrate, int outSampleRate) {
        init(sampleRateInHz, channelConfig, bitrate, outSampleRate, 7);
    }

    public static native void init(int sampleRateInHz, int channelConfig, int bitrate, int outSampleRate, int quality);

    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
