/* Stands for the maker's libjnispeex.so: speex encoding for the stand-in speaker (host.speaker.SpeexCodec). */
#include <jni.h>
#include <stdlib.h>

#include "speex_codec.h"

/* PCM (16 kHz mono 16-bit little-endian) to [len][frame] records. */
JNIEXPORT jbyteArray JNICALL Java_host_speaker_SpeexCodec_encode(JNIEnv *env, jclass clazz, jbyteArray pcm) {
    jsize len = (*env)->GetArrayLength(env, pcm);
    jbyte *bytes = (*env)->GetByteArrayElements(env, pcm, NULL);
    size_t outlen = 0;
    uint8_t *out = codec_encode((const int16_t *) bytes, (size_t) len / 2, &outlen);
    (*env)->ReleaseByteArrayElements(env, pcm, bytes, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, (jsize) outlen);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) outlen, (const jbyte *) out);
    free(out);
    return result;
}
