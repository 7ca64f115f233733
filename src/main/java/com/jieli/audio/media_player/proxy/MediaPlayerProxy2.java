/*
 * Serves one remote audio URL to the player from an HTTP server on the loopback address.
 * startProxyUrl opens a socket on a free port and starts a thread that answers requests one at a
 * time with serve. serve sends a complete cache file if one exists. Otherwise it fetches the
 * remote URL and copies each chunk to the player and to a temporary file. That file becomes the
 * cache only if the download finished. Errors go to the optional ProxyListener given to the
 * Builder.
 */
package com.jieli.audio.media_player.proxy;

import com.jieli.audio.base.Logcat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 本地缓存代理: 播放器从127.0.0.1读取, 代理从网络下载并同时写入缓存目录; 已完整缓存的歌曲直接从文件读取。
 * 每个代理在空闲60秒后关闭。
 */
public class MediaPlayerProxy2 {
    private static final String TAG = "MediaPlayerProxy2";
    /**
     * Shared by all proxies. While it is null, nothing is cached.
     */
    private static File sCacheDir;
    private ProxyListener mListener;

    public interface ProxyListener {
        void onError(int code, String msg);
    }

    public static void cacheDirectory(File dir) {
        // Accepted only if it already is a directory or can be created.
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
            sCacheDir = dir;
        }
    }

    public static class Builder {
        private ProxyListener listener;

        public Builder setOnProxyListener(ProxyListener listener) {
            this.listener = listener;
            return this;
        }

        public MediaPlayerProxy2 build() {
            MediaPlayerProxy2 proxy = new MediaPlayerProxy2();
            proxy.mListener = listener;
            return proxy;
        }
    }

    /**
     * @return 播放器使用的本地地址; 代理启动失败时返回原地址
     */
    public String startProxyUrl(final String url) {
        final ServerSocket server;
        try {
            server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
            // The timeout applies to accept. After 60 seconds without a new request, the loop ends
            // with SocketTimeoutException and the server closes.
            server.setSoTimeout(60 * 1000);
        } catch (IOException e) {
            notifyError(1, "start proxy failed: " + e.getMessage());
            return url;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        // serve runs on this thread, so the next request waits until the current
                        // one has been fully answered.
                        serve(socket, url);
                    }
                } catch (SocketTimeoutException e) {
                    Logcat.i(TAG, "proxy idle, closed : " + url);
                } catch (IOException e) {
                    notifyError(2, e.getMessage());
                } finally {
                    try {
                        server.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, TAG).start();
        // The path only makes the local URL differ per song. serve ignores the request line.
        return "http://127.0.0.1:" + server.getLocalPort() + "/" + Math.abs(url.hashCode());
    }

    private void serve(Socket socket, String url) {
        // Named by the hex MD5 of the remote URL, so the same URL finds the same file in any
        // proxy.
        File cache = sCacheDir == null ? null : new File(sCacheDir, md5(url));
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String auth = null;
            // Reads headers up to the blank line. Only Authorization is kept, so a token the
            // player sends is forwarded to the remote server.
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.toLowerCase().startsWith("authorization:")) {
                    auth = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            if (cache != null && cache.isFile()) {
                try (InputStream in = new FileInputStream(cache)) {
                    writeHeader(out, cache.length(), null);
                    copy(in, out, null);
                }
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (auth != null) {
                conn.setRequestProperty("Authorization", auth);
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 is passed on with an empty body; 404 becomes "HTTP/1.1
            // 404 Error".
            if (code / 100 != 2) {
                out.write(("HTTP/1.1 " + code + " Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                notifyError(code, "response code : " + code);
                return;
            }
            long length = conn.getContentLengthLong();
            writeHeader(out, length, conn.getContentType());
            File tmp = cache == null ? null : new File(cache.getPath() + ".tmp");
            try (InputStream in = conn.getInputStream();
                 OutputStream file = tmp == null ? null : new FileOutputStream(tmp)) {
                long n = copy(in, out, file);
                // An unknown length of -1 counts as complete. Otherwise the byte count must match:
                // 5000000 of 5000000 keeps the file, and 3000000 of 5000000 does not.
                if (tmp != null && (length < 0 || n == length)) {
                    tmp.renameTo(cache);
                }
            } finally {
                conn.disconnect();
                if (tmp != null) {
                    // After a successful rename tmp no longer exists. Otherwise this removes the
                    // partial download.
                    tmp.delete();
                }
            }
        } catch (IOException e) {
            Logcat.w(TAG, "serve : " + e.getMessage());
        }
    }

    private static void writeHeader(OutputStream out, long length, String type) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 200 OK\r\nConnection: close\r\n");
        // audio/mpeg is used when the remote server sent no type, and always for cache files.
        sb.append("Content-Type: ").append(type == null ? "audio/mpeg" : type).append("\r\n");
        // With no Content-Length, Connection: close lets the end of the stream mark the end of the
        // body.
        if (length >= 0) {
            sb.append("Content-Length: ").append(length).append("\r\n");
        }
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static long copy(InputStream in, OutputStream out, OutputStream file) throws IOException {
        byte[] buf = new byte[8192];
        long sum = 0;
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (file != null) {
                file.write(buf, 0, n);
            }
            sum += n;
        }
        out.flush();
        return sum;
    }

    private void notifyError(int code, String msg) {
        if (mListener != null) {
            mListener.onError(code, msg);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // Falls back to the URL's hash code as the file name if MD5 cannot be computed.
            return String.valueOf(Math.abs(text.hashCode()));
        }
    }
}
