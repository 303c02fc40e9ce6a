/*
 * JNI for com.belvonix.ai.audio.recorder.mp3.Mp3Encoder over libmp3lame: one encoder per
 * process, as the Java side's static methods imply. Calls before init return LAME's own
 * -3 ("lame_init_params() not called").
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL
Java_com_belvonix_ai_audio_recorder_mp3_Mp3Encoder_init(JNIEnv *env, jclass cls, jint inSampleRate,
        jint channels, jint bitrate, jint outSampleRate, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    if (lame == NULL) {
        return;
    }
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, channels);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, bitrate);
    lame_set_quality(lame, quality);
    if (lame_init_params(lame) < 0) {
        lame_close(lame);
        lame = NULL;
    }
}

JNIEXPORT jint JNICALL
Java_com_belvonix_ai_audio_recorder_mp3_Mp3Encoder_encode(JNIEnv *env, jclass cls, jshortArray bufferLeft,
        jshortArray bufferRight, jint samples, jbyteArray mp3buf) {
    if (lame == NULL) {
        return -3;
    }
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = bufferRight != NULL ? (*env)->GetShortArrayElements(env, bufferRight, NULL) : NULL;
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_buffer(lame, left, right != NULL ? right : left, samples,
            (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    if (right != NULL) {
        (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    }
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_belvonix_ai_audio_recorder_mp3_Mp3Encoder_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    if (lame == NULL) {
        return -3;
    }
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL
Java_com_belvonix_ai_audio_recorder_mp3_Mp3Encoder_close(JNIEnv *env, jclass cls) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
