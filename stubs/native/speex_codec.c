/* Stands for the maker's speex helpers: the speaker's speex stream on Debian's libspeex. */
#include "speex_codec.h"

#include <speex/speex.h>
#include <stdlib.h>
#include <string.h>

struct codec_decoder {
    void *state;
    SpeexBits bits;
};

uint8_t *codec_encode(const int16_t *pcm, size_t nsamples, size_t *outlen) {
    void *enc = speex_encoder_init(&speex_wb_mode);
    SpeexBits bits;
    int quality = 8, complexity = 3;
    size_t frames = (nsamples + CODEC_FRAME_SAMPLES - 1) / CODEC_FRAME_SAMPLES, i;
    uint8_t *out = malloc(frames * 256 + 1);
    size_t pos = 0;
    int16_t frame[CODEC_FRAME_SAMPLES];
    speex_encoder_ctl(enc, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(enc, SPEEX_SET_COMPLEXITY, &complexity);
    speex_bits_init(&bits);
    for (i = 0; i < frames; i++) {
        size_t start = i * CODEC_FRAME_SAMPLES;
        size_t n = nsamples - start < CODEC_FRAME_SAMPLES ? nsamples - start : CODEC_FRAME_SAMPLES;
        memset(frame, 0, sizeof(frame));
        memcpy(frame, pcm + start, n * sizeof(int16_t));
        speex_bits_reset(&bits);
        speex_encode_int(enc, frame, &bits);
        int len = speex_bits_write(&bits, (char *) out + pos + 1, 255);
        out[pos] = (uint8_t) len;
        pos += 1 + (size_t) len;
    }
    speex_bits_destroy(&bits);
    speex_encoder_destroy(enc);
    *outlen = pos;
    return out;
}

codec_decoder *codec_decoder_new(void) {
    codec_decoder *d = malloc(sizeof(codec_decoder));
    int enh = 1;
    d->state = speex_decoder_init(&speex_wb_mode);
    speex_decoder_ctl(d->state, SPEEX_SET_ENH, &enh);
    speex_bits_init(&d->bits);
    return d;
}

int codec_decode_frame(codec_decoder *d, const uint8_t *frame, int len, int16_t *pcm) {
    speex_bits_read_from(&d->bits, (char *) frame, len);
    return speex_decode_int(d->state, &d->bits, pcm) == 0 ? 0 : -1;
}

void codec_decoder_free(codec_decoder *d) {
    if (d == NULL) return;
    speex_bits_destroy(&d->bits);
    speex_decoder_destroy(d->state);
    free(d);
}
