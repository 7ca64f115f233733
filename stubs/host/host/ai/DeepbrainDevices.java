// Stand-in for the Deepbrain device server (device.example:8680/DeviceServer/app) and message-server directory (messages.example:9134/open-api/fetchMessageServers).
package host.ai;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import host.Loopback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DeepbrainDevices {
    /** userId -> deviceId of each bound device. */
    private static final Map<String, String> BOUND = new ConcurrentHashMap<>();

    private DeepbrainDevices() {
    }

    static void start() {
        Loopback.serve(DeepbrainServices.DEVICE_PORT, "/DeviceServer/app", DeepbrainDevices::bind);
        Loopback.serve(DeepbrainServices.DIRECTORY_PORT, "/open-api/fetchMessageServers", DeepbrainDevices::servers);
    }

    /** Binds the device of a QR-bind command when the account is known and the digest, keyed by the device id, holds. */
    private static void bind(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(Loopback.body(exchange)).getAsJsonObject();
        JsonObject content = body.has("content") ? body.getAsJsonObject("content") : new JsonObject();
        JsonObject user = content.has("UserInfo") ? content.getAsJsonObject("UserInfo") : new JsonObject();
        String deviceId = string(user, "phoneNumber");
        String sn = string(user, "deviceSN");
        String userId = string(body, "userId");
        String message;
        if (!"assistantQRBindCmd".equals(string(content, "commandType"))) {
            message = "unknown command";
        } else if (!knownApp(body) || !signed(exchange, deviceId)) {
            message = "no privilege";
        } else if (sn.isEmpty() || deviceId.isEmpty() || userId.isEmpty()) {
            message = "device sn, device id and user id are required";
        } else {
            BOUND.put(userId, deviceId);
            message = "bound " + sn + " to " + userId;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", message.startsWith("bound"));
        reply.addProperty("message", message);
        Loopback.json(exchange, reply.toString());
    }

    /** Gives a bound user the push server's address (content is a JSON string, as the service sends it). */
    private static void servers(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(Loopback.body(exchange)).getAsJsonObject();
        String userId = exchange.getRequestHeaders().getFirst("key");
        String deviceId = userId == null ? null : BOUND.get(userId);
        JsonObject reply = new JsonObject();
        if (deviceId == null || !userId.equals(string(body, "userId"))) {
            reply.addProperty("statusCode", "NOT_BOUND");
        } else if (!knownApp(body) || !signed(exchange, deviceId)) {
            reply.addProperty("statusCode", "NO_PRIVILEGE");
        } else {
            reply.addProperty("statusCode", "OK");
            reply.addProperty("content", "{\"data\":[{\"ip\":\"messages.example\",\"port\":"
                    + DeepbrainServices.PUSH_PORT + "}]}");
        }
        Loopback.json(exchange, reply.toString());
    }

    private static boolean knownApp(JsonObject body) {
        return DeepbrainServices.APP_ID.equals(string(body, "appId"))
                && DeepbrainServices.ROBOT_ID.equals(string(body, "robotId"));
    }

    private static boolean signed(HttpExchange exchange, String secret) {
        return DeepbrainServices.digestMatches(exchange.getRequestHeaders().getFirst("nonce"),
                exchange.getRequestHeaders().getFirst("createdTime"), secret,
                exchange.getRequestHeaders().getFirst("privateKey"));
    }

    static String string(JsonObject json, String name) {
        return json != null && json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : "";
    }
}
