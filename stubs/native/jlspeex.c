/* Stands for the maker's libjlspeex.so: SpeexManager's natives (stream and file decoding) on Debian's libspeex. */
/*
 * saveAudioSteam queues received bytes; decodeAudioStream(1) blocks on the calling thread,
 * decoding each complete [len][frame] record and calling onDecodeStreamReceive(len, pcm) with
 * 640 bytes of PCM per frame, until decodeAudioStream(0) (from another thread) ends it after the
 * queued frames. Files: encodeAudioFile PCM -> records, decodeAudioFile records -> PCM; both
 * return 1 on success, 0 on failure.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "speex_codec.h"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static uint8_t *queue = NULL;
static size_t queue_len = 0, queue_cap = 0;
static long generation = 0;

JNIEXPORT jboolean JNICALL Java_com_jieli_jlspeex_SpeexManager_initNativeID(JNIEnv *env, jobject thiz) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_jieli_jlspeex_SpeexManager_saveAudioSteam(JNIEnv *env, jobject thiz, jbyteArray voice) {
    jsize len = (*env)->GetArrayLength(env, voice);
    pthread_mutex_lock(&lock);
    if (queue_len + (size_t) len > queue_cap) {
        queue_cap = (queue_len + (size_t) len) * 2;
        queue = realloc(queue, queue_cap);
    }
    (*env)->GetByteArrayRegion(env, voice, 0, len, (jbyte *) queue + queue_len);
    queue_len += (size_t) len;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&lock);
}

/* Takes the complete records out of the queue; returns a malloc'd copy, or NULL. */
static uint8_t *take_records(size_t *outlen) {
    size_t pos = 0;
    uint8_t *out;
    while (pos < queue_len && pos + 1 + queue[pos] <= queue_len) pos += 1 + queue[pos];
    if (pos == 0) return NULL;
    out = malloc(pos);
    memcpy(out, queue, pos);
    memmove(queue, queue + pos, queue_len - pos);
    queue_len -= pos;
    *outlen = pos;
    return out;
}

static void decode_records(JNIEnv *env, jobject thiz, jmethodID upcall, codec_decoder *dec, const uint8_t *data, size_t len) {
    int16_t pcm[CODEC_FRAME_SAMPLES];
    size_t pos = 0;
    while (pos < len) {
        int flen = data[pos];
        if (flen > 0 && codec_decode_frame(dec, data + pos + 1, flen, pcm) == 0) {
            jbyteArray out = (*env)->NewByteArray(env, (jsize) sizeof(pcm));
            (*env)->SetByteArrayRegion(env, out, 0, (jsize) sizeof(pcm), (const jbyte *) pcm);
            (*env)->CallVoidMethod(env, thiz, upcall, (jint) sizeof(pcm), out);
            (*env)->DeleteLocalRef(env, out);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
        pos += 1 + (size_t) flen;
    }
}

JNIEXPORT void JNICALL Java_com_jieli_jlspeex_SpeexManager_decodeAudioStream(JNIEnv *env, jobject thiz, jint state) {
    if (state == 0) {
        pthread_mutex_lock(&lock);
        generation++;
        pthread_cond_broadcast(&cond);
        pthread_mutex_unlock(&lock);
        return;
    }
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    jmethodID upcall = (*env)->GetMethodID(env, clazz, "onDecodeStreamReceive", "(I[B)V");
    if (upcall == NULL) return;
    codec_decoder *dec = codec_decoder_new();
    pthread_mutex_lock(&lock);
    long mine = ++generation;
    for (;;) {
        size_t len = 0;
        uint8_t *records = take_records(&len);
        if (records != NULL) {
            pthread_mutex_unlock(&lock);
            decode_records(env, thiz, upcall, dec, records, len);
            free(records);
            pthread_mutex_lock(&lock);
            continue;
        }
        if (mine != generation) break;
        pthread_cond_wait(&cond, &lock);
    }
    pthread_mutex_unlock(&lock);
    codec_decoder_free(dec);
}

static uint8_t *read_file(const char *path, size_t *len) {
    FILE *f = fopen(path, "rb");
    uint8_t *data;
    long size;
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fseek(f, 0, SEEK_SET);
    data = malloc(size > 0 ? (size_t) size : 1);
    *len = fread(data, 1, (size_t) (size > 0 ? size : 0), f);
    fclose(f);
    return data;
}

JNIEXPORT jint JNICALL Java_com_jieli_jlspeex_SpeexManager_encodeAudioFile(JNIEnv *env, jobject thiz, jstring in, jstring out) {
    const char *inPath = (*env)->GetStringUTFChars(env, in, NULL);
    const char *outPath = (*env)->GetStringUTFChars(env, out, NULL);
    size_t len = 0, enclen = 0;
    int ret = 0;
    uint8_t *pcm = read_file(inPath, &len);
    if (pcm != NULL) {
        uint8_t *enc = codec_encode((const int16_t *) pcm, len / 2, &enclen);
        FILE *f = fopen(outPath, "wb");
        if (f != NULL) {
            ret = fwrite(enc, 1, enclen, f) == enclen;
            fclose(f);
        }
        free(enc);
        free(pcm);
    }
    (*env)->ReleaseStringUTFChars(env, in, inPath);
    (*env)->ReleaseStringUTFChars(env, out, outPath);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_jieli_jlspeex_SpeexManager_decodeAudioFile(JNIEnv *env, jobject thiz, jstring in, jstring out) {
    const char *inPath = (*env)->GetStringUTFChars(env, in, NULL);
    const char *outPath = (*env)->GetStringUTFChars(env, out, NULL);
    size_t len = 0, pos = 0;
    int ret = 0;
    uint8_t *data = read_file(inPath, &len);
    FILE *f = data == NULL ? NULL : fopen(outPath, "wb");
    if (f != NULL) {
        codec_decoder *dec = codec_decoder_new();
        int16_t pcm[CODEC_FRAME_SAMPLES];
        ret = 1;
        while (pos < len) {
            int flen = data[pos];
            if (pos + 1 + (size_t) flen > len) break;
            if (flen > 0 && codec_decode_frame(dec, data + pos + 1, flen, pcm) == 0) {
                fwrite(pcm, 1, sizeof(pcm), f);
            }
            pos += 1 + (size_t) flen;
        }
        codec_decoder_free(dec);
        fclose(f);
    }
    free(data);
    (*env)->ReleaseStringUTFChars(env, in, inPath);
    (*env)->ReleaseStringUTFChars(env, out, outPath);
    return ret;
}
