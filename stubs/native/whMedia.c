/*
 * Stand-in for the app's native library "whMedia-lib" (libwhMedia-lib.so, not served anywhere): the JNI side of
 * com.wh.eng100.media.LameUtils, exactly its four natives. The encoding is handed on to Debian's LAME (libmp3lame).
 * Like the Java class, it keeps one encoder for the whole process: init, encode..., flush, close.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_com_wh_eng100_media_LameUtils_init(JNIEnv *env, jclass cls, jint inSamplerate,
        jint inChannelNum, jint outSamplerate, jint outBitrate, jint quality) {
    if (lame != NULL) lame_close(lame);
    lame = lame_init();
    lame_set_in_samplerate(lame, inSamplerate);
    lame_set_num_channels(lame, inChannelNum);
    lame_set_out_samplerate(lame, outSamplerate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_wh_eng100_media_LameUtils_encode(JNIEnv *env, jclass cls, jshortArray bufferL,
        jshortArray bufferR, jint samples, jbyteArray mp3buf) {
    if (lame == NULL) return -1;
    jshort *left = (*env)->GetShortArrayElements(env, bufferL, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferR, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int n = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, bufferL, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferR, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_wh_eng100_media_LameUtils_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    if (lame == NULL) return -1;
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int n = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_wh_eng100_media_LameUtils_close(JNIEnv *env, jclass cls) {
    if (lame != NULL) lame_close(lame);
    lame = NULL;
}
