// Stand-in speaker's own codec of the app's data-link frames (written from ParseHelper's documented layout).
package host.speaker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * [A5 5A][flag: bit7 command, bit6 wants reply][opCode][len u16][body][xor of flag..body];
 * body: command [sn][xm if op 1][param], reply [status][sn][xm if op 1][payload].
 */
public final class Frames {
    public static final int OP_DATA = 1;

    /** One decoded frame. */
    public static final class Frame {
        public boolean command;
        public boolean wantsReply;
        public int opCode;
        public int sn;
        public int status;
        public int xmOpCode;
        public byte[] payload;

        @Override
        public String toString() {
            return (command ? "cmd " : "reply ") + opCode + " sn " + sn + " status " + status + " len " + payload.length;
        }
    }

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /** Adds received bytes; returns the frames completed by them (bad frames are skipped). */
    public synchronized List<Frame> feed(byte[] data) {
        buffer.write(data, 0, data.length);
        byte[] buf = buffer.toByteArray();
        List<Frame> frames = new ArrayList<>();
        int i = 0;
        while (i + 6 <= buf.length) {
            if ((buf[i] & 0xff) != 0xA5 || (buf[i + 1] & 0xff) != 0x5A) {
                i++;
                continue;
            }
            int len = ((buf[i + 4] & 0xff) << 8) | (buf[i + 5] & 0xff);
            if (i + 7 + len > buf.length) break;
            byte x = 0;
            for (int k = i + 2; k < i + 6 + len; k++) x ^= buf[k];
            if (x != buf[i + 6 + len]) {
                i++;
                continue;
            }
            Frame f = new Frame();
            f.command = (buf[i + 2] & 0x80) != 0;
            f.wantsReply = (buf[i + 2] & 0x40) != 0;
            f.opCode = buf[i + 3] & 0xff;
            int p = i + 6;
            int end = i + 6 + len;
            if (!f.command) f.status = buf[p++] & 0xff;
            f.sn = buf[p++] & 0xff;
            if (f.opCode == OP_DATA) f.xmOpCode = buf[p++] & 0xff;
            f.payload = Arrays.copyOfRange(buf, p, end);
            frames.add(f);
            i = end + 1;
        }
        buffer.reset();
        buffer.write(buf, i, buf.length - i);
        return frames;
    }

    public synchronized void reset() {
        buffer.reset();
    }

    public static byte[] command(int opCode, int sn, boolean wantsReply, byte[] param) {
        return encode(true, wantsReply, opCode, 0, sn, -1, param);
    }

    public static byte[] data(int xmOpCode, int sn, byte[] data) {
        return encode(true, false, OP_DATA, 0, sn, xmOpCode, data);
    }

    public static byte[] reply(int opCode, int status, int sn, byte[] payload) {
        return encode(false, false, opCode, status, sn, -1, payload);
    }

    private static byte[] encode(boolean command, boolean wantsReply, int opCode, int status, int sn, int xm, byte[] param) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (!command) body.write(status);
        body.write(sn);
        if (opCode == OP_DATA) body.write(xm);
        if (param != null) body.write(param, 0, param.length);
        byte[] b = body.toByteArray();
        byte[] out = new byte[7 + b.length];
        out[0] = (byte) 0xA5;
        out[1] = (byte) 0x5A;
        out[2] = (byte) ((command ? 0x80 : 0) | (wantsReply ? 0x40 : 0));
        out[3] = (byte) opCode;
        out[4] = (byte) (b.length >> 8);
        out[5] = (byte) b.length;
        System.arraycopy(b, 0, out, 6, b.length);
        byte x = 0;
        for (int k = 2; k < out.length - 1; k++) x ^= out[k];
        out[out.length - 1] = x;
        return out;
    }
}
