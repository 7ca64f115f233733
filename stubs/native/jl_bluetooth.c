/* Stands for the maker's libjl_bluetooth.so: the device-pairing challenge of BluetoothOperationImpl. */
/*
 * random = 0x00 || 16 random bytes
 * enc(x) = 0x01 || first 16 bytes of HMAC-SHA256(PAIRING_KEY, x)
 * The stand-in speaker (stubs/host/host/speaker/Auth.java) computes the same transform.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>
#include <time.h>

static const char PAIRING_KEY[] = "aimate-speaker-pairing-key";

typedef struct {
    uint32_t h[8];
    uint64_t len;
    uint8_t buf[64];
    size_t used;
} sha256_ctx;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p) {
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
    for (i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3]; e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1; d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d; c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t iv[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                                   0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    memcpy(c->h, iv, sizeof(iv));
    c->len = 0;
    c->used = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *p, size_t n) {
    c->len += n;
    while (n > 0) {
        size_t take = 64 - c->used < n ? 64 - c->used : n;
        memcpy(c->buf + c->used, p, take);
        c->used += take; p += take; n -= take;
        if (c->used == 64) { sha256_block(c, c->buf); c->used = 0; }
    }
}

static void sha256_final(sha256_ctx *c, uint8_t out[32]) {
    uint64_t bits = c->len * 8;
    uint8_t pad = 0x80, zero = 0, lenbuf[8];
    int i;
    sha256_update(c, &pad, 1);
    while (c->used != 56) sha256_update(c, &zero, 1);
    for (i = 0; i < 8; i++) lenbuf[i] = (uint8_t)(bits >> (56 - 8 * i));
    sha256_update(c, lenbuf, 8);
    for (i = 0; i < 8; i++) {
        out[4 * i] = c->h[i] >> 24; out[4 * i + 1] = c->h[i] >> 16; out[4 * i + 2] = c->h[i] >> 8; out[4 * i + 3] = c->h[i];
    }
}

static void hmac_sha256(const uint8_t *key, size_t klen, const uint8_t *msg, size_t mlen, uint8_t out[32]) {
    uint8_t k[64] = {0}, ipad[64], opad[64], inner[32];
    sha256_ctx c;
    int i;
    if (klen > 64) { sha256_init(&c); sha256_update(&c, key, klen); sha256_final(&c, k); } else memcpy(k, key, klen);
    for (i = 0; i < 64; i++) { ipad[i] = k[i] ^ 0x36; opad[i] = k[i] ^ 0x5c; }
    sha256_init(&c); sha256_update(&c, ipad, 64); sha256_update(&c, msg, mlen); sha256_final(&c, inner);
    sha256_init(&c); sha256_update(&c, opad, 64); sha256_update(&c, inner, 32); sha256_final(&c, out);
}

JNIEXPORT jboolean JNICALL Java_com_jieli_bluetooth_impl_BluetoothOperationImpl_nativeInit(JNIEnv *env, jobject thiz) {
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_jieli_bluetooth_impl_BluetoothOperationImpl_getRandomAuthData(JNIEnv *env, jobject thiz) {
    uint8_t data[17];
    FILE *f = fopen("/dev/urandom", "rb");
    int i;
    data[0] = 0x00;
    if (f == NULL || fread(data + 1, 1, 16, f) != 16) {
        srand((unsigned) time(NULL));
        for (i = 1; i < 17; i++) data[i] = (uint8_t) rand();
    }
    if (f != NULL) fclose(f);
    jbyteArray out = (*env)->NewByteArray(env, 17);
    (*env)->SetByteArrayRegion(env, out, 0, 17, (const jbyte *) data);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_jieli_bluetooth_impl_BluetoothOperationImpl_getEncryptedAuthData(JNIEnv *env, jobject thiz, jbyteArray in) {
    uint8_t mac[32], data[17];
    jsize len;
    jbyte *bytes;
    if (in == NULL) return NULL;
    len = (*env)->GetArrayLength(env, in);
    bytes = (*env)->GetByteArrayElements(env, in, NULL);
    hmac_sha256((const uint8_t *) PAIRING_KEY, strlen(PAIRING_KEY), (const uint8_t *) bytes, (size_t) len, mac);
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    data[0] = 0x01;
    memcpy(data + 1, mac, 16);
    jbyteArray out = (*env)->NewByteArray(env, 17);
    (*env)->SetByteArrayRegion(env, out, 0, 17, (const jbyte *) data);
    return out;
}

JNIEXPORT jint JNICALL Java_com_jieli_bluetooth_impl_BluetoothOperationImpl_setLinkKey(JNIEnv *env, jobject thiz, jbyteArray key) {
    return 0;
}
