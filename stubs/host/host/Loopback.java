// Stand-in for the internet the app talks to: HTTP servers on loopback, one per port, shared by the stand-in services.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Loopback {
    private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();

    private Loopback() {
    }

    /** Serves {@code handler} at {@code path} on the loopback server of {@code port}, started on first use. */
    public static synchronized void serve(int port, String path, HttpHandler handler) {
        HttpServer server = SERVERS.get(port);
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("port " + port, e);
            }
            // each exchange on its own thread, as a real server answers its clients: a client that
            // stops reading a long answer holds up no other
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            SERVERS.put(port, server);
        }
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException ignored) {
            // not served yet
        }
        server.createContext(path, handler);
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
