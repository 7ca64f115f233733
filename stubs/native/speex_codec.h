/* Stands for the maker's speex helpers: the speaker's speex stream on Debian's libspeex. */
/*
 * Wideband speex (16 kHz mono, 320 samples = 20 ms a frame). An encoded stream is a series of
 * [len u8][frame bytes] records; PCM is 16-bit little-endian.
 */
#ifndef SPEEX_CODEC_H
#define SPEEX_CODEC_H

#include <stddef.h>
#include <stdint.h>

#define CODEC_FRAME_SAMPLES 320

/* Encodes nsamples of PCM (the last frame padded with silence); returns a malloc'd buffer of records. */
uint8_t *codec_encode(const int16_t *pcm, size_t nsamples, size_t *outlen);

typedef struct codec_decoder codec_decoder;
codec_decoder *codec_decoder_new(void);
/* Decodes one frame of len bytes into CODEC_FRAME_SAMPLES samples; returns 0 on success. */
int codec_decode_frame(codec_decoder *d, const uint8_t *frame, int len, int16_t *pcm);
void codec_decoder_free(codec_decoder *d);

#endif
