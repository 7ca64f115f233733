/*
 * Carries device audio into the recognizer. The app pushes PCM through getVoiceStream().write. The
 * recognizer is pointed at getInputStream by the string from createVoiveStreamMethod and pulls the
 * same bytes through read. Both methods return one static VoiceStream, so there is one buffer per
 * process. Its monitor guards buffer, readPos and count between the writer thread and the reader
 * thread.
 */
package com.jieli.jlAI.impl.baidu.asr;

import java.io.InputStream;

/**
 * 设备语音流：设备的PCM写入缓冲区，识别库通过infile="#类名.getInputStream()"读取
 */
public class VoiceStreamFactory {
    private static final VoiceStream voiceStream = new VoiceStream();

    public static VoiceStream getVoiceStream() {
        return voiceStream;
    }

    /**
     * 识别库调用，返回读取缓冲区的输入流
     */
    public static InputStream getInputStream() {
        return voiceStream;
    }

    /**
     * @return 百度识别的infile参数
     */
    public static String createVoiveStreamMethod() {
        // Gives #com.jieli.jlAI.impl.baidu.asr.VoiceStreamFactory.getInputStream(). It is built
        // from the class name, so it follows a rename or move of the class.
        return "#" + VoiceStreamFactory.class.getName() + ".getInputStream()";
    }

    /**
     * 写入的数据按顺序读出；没有数据时read阻塞等待
     */
    public static class VoiceStream extends InputStream {
        /**
         * Unread bytes lie between readPos and count. Bytes before readPos are dropped only when a
         * write has to grow the buffer.
         */
        private byte[] buffer = new byte[0];
        private int readPos;
        private int count;

        public synchronized void reset() {
            buffer = new byte[0];
            readPos = 0;
            count = 0;
        }

        public synchronized void write(byte[] data) {
            if (data == null || data.length == 0) {
                return;
            }
            if (count + data.length > buffer.length) {
                // The buffer grows when new data does not fit after count. The new size at least
                // doubles and always holds the unread bytes plus the new data, and the unread
                // bytes move to the front. E.g. length 320 with count 320 and readPos 320, then a
                // 320-byte write: the buffer becomes 640 bytes with count 0 before the copy.
                byte[] newBuffer = new byte[Math.max(buffer.length * 2, count - readPos + data.length)];
                System.arraycopy(buffer, readPos, newBuffer, 0, count - readPos);
                buffer = newBuffer;
                count -= readPos;
                readPos = 0;
            }
            System.arraycopy(data, 0, buffer, count, data.length);
            count += data.length;
            // Wakes any reader blocked in read.
            notifyAll();
        }

        @Override
        public synchronized int available() {
            return count - readPos;
        }

        @Override
        public synchronized int read() {
            byte[] one = new byte[1];
            // Masking gives 0 to 255, so a 0xFF byte is not mistaken for end of stream (-1).
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            if (len == 0) {
                return 0;
            }
            // The loop re-checks after each wakeup. wait releases the monitor so that write can
            // run.
            while (count == readPos) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the read as end of stream and keeps the thread's interrupt
                    // flag set.
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            // A read returns at most what is buffered now, so it can return fewer than len bytes
            // without waiting for more.
            int n = Math.min(len, count - readPos);
            System.arraycopy(buffer, readPos, b, off, n);
            readPos += n;
            return n;
        }
    }
}
