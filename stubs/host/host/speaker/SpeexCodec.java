// Stand-in speaker's microphone: espeak-ng speech, resampled to 16 kHz and speex-encoded by the native stand-in (libjnispeex).
package host.speaker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** PCM and speex of spoken phrases. */
public final class SpeexCodec {
    static {
        System.loadLibrary("jnispeex");
    }

    private SpeexCodec() {
    }

    /** 16 kHz mono 16-bit little-endian PCM to [len][frame] speex records. */
    public static native byte[] encode(byte[] pcm);

    /** The phrase spoken by espeak-ng (Mandarin voice), as 16 kHz mono 16-bit little-endian PCM. */
    public static byte[] speak(String phrase) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("espeak-ng", "-v", "cmn", "--stdout", phrase).redirectErrorStream(false).start();
        byte[] wav;
        try (InputStream in = process.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            wav = out.toByteArray();
        }
        process.waitFor();
        return resample(wav);
    }

    /** A WAV of 16-bit mono samples at any rate to 16 kHz PCM (linear interpolation). */
    static byte[] resample(byte[] wav) {
        ByteBuffer bb = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int rate = bb.getInt(24);
        int pos = 12;
        int dataStart = -1, dataLen = 0;
        while (pos + 8 <= wav.length) {
            int id = bb.getInt(pos);
            int size = bb.getInt(pos + 4);
            if (id == 0x61746164) { // "data"
                dataStart = pos + 8;
                dataLen = size <= 0 || dataStart + size > wav.length ? wav.length - dataStart : size;
                break;
            }
            pos += 8 + size;
        }
        if (dataStart < 0) return new byte[0];
        int inSamples = dataLen / 2;
        int outSamples = (int) ((long) inSamples * 16000 / rate);
        ByteBuffer out = ByteBuffer.allocate(outSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outSamples; i++) {
            double src = (double) i * rate / 16000;
            int a = (int) src;
            int b = Math.min(a + 1, inSamples - 1);
            double t = src - a;
            double s = bb.getShort(dataStart + 2 * a) * (1 - t) + bb.getShort(dataStart + 2 * b) * t;
            out.putShort((short) Math.round(s));
        }
        return out.array();
    }
}
