// Stand-in for the media a real MediaPlayer would open: gives Robolectric's ShadowMediaPlayer a duration for every data source (read from the WAV header the stand-in services serve, else 1 s) and records what was set.
package host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaPlayers {
    /** Duration given to a source that is no WAV or can't be read. */
    public static final int DEFAULT_DURATION_MS = 1000;
    private static final List<String> SOURCES = Collections.synchronizedList(new ArrayList<String>());

    private MediaPlayers() {
    }

    /** Call once per test (Robolectric resets the provider between tests). */
    public static void install() {
        SOURCES.clear();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String path = path(source);
                SOURCES.add(path);
                return new ShadowMediaPlayer.MediaInfo(durationMs(path), 0);
            }
        });
    }

    /** The data sources set on any MediaPlayer since {@link #install()}, in order. */
    public static List<String> sources() {
        synchronized (SOURCES) {
            return new ArrayList<>(SOURCES);
        }
    }

    /** Duration of the WAV at {@code path} (http URL or file), {@link #DEFAULT_DURATION_MS} if unknown. */
    public static int durationMs(String path) {
        try (InputStream in = open(path)) {
            byte[] header = new byte[44];
            new DataInputStream(in).readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            if (b.getInt(0) != 0x46464952 || b.getInt(36) != 0x61746164) { // "RIFF", "data"
                return DEFAULT_DURATION_MS;
            }
            return (int) Math.max(1, (b.getInt(40) & 0xffffffffL) * 1000 / b.getInt(28));
        } catch (IOException | RuntimeException e) {
            return DEFAULT_DURATION_MS;
        }
    }

    private static InputStream open(String path) throws IOException {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            return connection.getInputStream();
        }
        return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
    }

    private static String path(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
