// Stand-in for the Turing IoT service (http://iot-ai.tuling123.com): binds devices, issues MQTT client ids and topics, keeps each device's track and play state from its status reports, steps through the catalogue for next/prev, and serves the resource page (/jump/app/source) whose links push a track to the device over MQTT.
package host.turing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import host.Loopback;

public final class TuringIot {
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    private static final class Device {
        final String apiKey;
        final String id;
        final String clientId;
        final String topic;
        int mediaId;
        boolean playing;

        Device(String apiKey, String id) {
            this.apiKey = apiKey;
            this.id = id;
            String safe = id.replaceAll("[^A-Za-z0-9_-]", "_");
            clientId = "tl_" + safe;
            topic = "iot/" + apiKey + "/" + safe;
        }
    }

    private TuringIot() {
    }

    public static void serve() {
        Loopback.serve(80, "/app-author/bind", new Api() {
            @Override
            JSONObject answer(Map<String, String> form) throws JSONException {
                String apiKey = form.get("apiKey");
                String deviceId = form.get("deviceId");
                if (!known(apiKey)) {
                    return result(40001, "apiKey错误");
                } else if (deviceId == null || deviceId.isEmpty()) {
                    return result(40002, "deviceId为空");
                } else if (DEVICES.containsKey(apiKey + "/" + deviceId)) {
                    return result(41009, "设备已绑定");
                }
                DEVICES.put(apiKey + "/" + deviceId, new Device(apiKey, deviceId));
                return result(0, "success");
            }
        });
        Loopback.serve(80, "/iot/mqtt/topic", new Api() {
            @Override
            JSONObject answer(Map<String, String> request) throws JSONException {
                Device device = DEVICES.get(request.get("apiKey") + "/" + request.get("deviceId"));
                if (device == null) {
                    return result(known(request.get("apiKey")) ? 41010 : 40001, known(request.get("apiKey")) ? "设备未绑定" : "apiKey错误");
                }
                return result(0, "success").put("payload", new JSONObject().put("clientId", device.clientId).put("topic", device.topic));
            }
        });
        Loopback.serve(80, "/iot/status/notify", new Api() {
            @Override
            JSONObject answer(Map<String, String> request) throws JSONException {
                Device device = DEVICES.get(request.get("apiKey") + "/" + request.get("deviceId"));
                if (device == null) {
                    return result(41010, "设备未绑定");
                }
                JSONObject status = new JSONObject(request.get("status"));
                device.playing = status.optInt("play") == 1;
                device.mediaId = status.optInt("mediaId", device.mediaId);
                return result(0, "success");
            }
        });
        Loopback.serve(80, "/v2/iot/audio", new Api() {
            @Override
            JSONObject answer(Map<String, String> request) throws JSONException {
                Device device = DEVICES.get(request.get("apiKey") + "/" + request.get("deviceId"));
                if (device == null) {
                    return result(41010, "设备未绑定");
                }
                Catalogue.Item current = Catalogue.byId(device.mediaId);
                List<Catalogue.Item> list = current != null && "story".equals(current.kind) ? Catalogue.STORIES : Catalogue.MUSIC;
                int index = current == null ? -1 : list.indexOf(current);
                int step = "1".equals(request.get("type")) ? -1 : 1;
                Catalogue.Item item = list.get(((index < 0 && step < 0 ? 0 : index) + step + list.size()) % list.size());
                device.mediaId = item.id;
                device.playing = true;
                return result(0, "success").put("payload", new JSONObject().put("id", item.id).put("name", item.name).put("url", item.url()));
            }
        });
        Loopback.serve(80, "/jump/app/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                Device device = DEVICES.get(query.get("apiKey") + "/" + query.get("uid"));
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>图灵资源</title></head><body>");
                if (device == null) {
                    page.append("<p>设备未绑定</p>");
                } else if (exchange.getRequestURI().getPath().endsWith("/play")) {
                    Catalogue.Item item = push(device, Integer.parseInt(query.get("mediaId")), !"0".equals(query.get("operate")));
                    page.append("<p>").append(device.playing ? "正在播放：" : "已暂停：").append(item.name).append("</p>");
                } else {
                    page.append("<h3>儿歌与流行歌曲</h3><ul>");
                    for (Catalogue.Item item : Catalogue.MUSIC) {
                        link(page, device, item);
                    }
                    page.append("</ul><h3>故事</h3><ul>");
                    for (Catalogue.Item item : Catalogue.STORIES) {
                        link(page, device, item);
                    }
                    page.append("</ul>");
                }
                Loopback.reply(exchange, device == null ? 403 : 200, "text/html; charset=utf-8",
                        page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Pushes the catalogue entry {@code mediaId} (play or pause) to the device bound as {@code deviceId}, as the page's links do. */
    public static void push(String deviceId, int mediaId, boolean play) {
        for (Device device : DEVICES.values()) {
            if (device.id.equals(deviceId)) {
                push(device, mediaId, play);
                return;
            }
        }
        throw new IllegalStateException("设备未绑定: " + deviceId);
    }

    private static Catalogue.Item push(Device device, int mediaId, boolean play) {
        Catalogue.Item item = Catalogue.byId(mediaId);
        try {
            String message = new JSONObject().put("type", 1).put("message", new JSONObject().put("mediaId", item.id)
                    .put("arg", item.name).put("url", item.url()).put("operate", play ? 1 : 0)).toString();
            device.mediaId = item.id;
            device.playing = play;
            TuringBroker.publish(device.topic, message);
            return item;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the device {@code deviceId} last reported or was given: "mediaId play" or "mediaId pause"; null if unbound. */
    public static String status(String deviceId) {
        for (Device device : DEVICES.values()) {
            if (device.id.equals(deviceId)) {
                return device.mediaId + (device.playing ? " play" : " pause");
            }
        }
        return null;
    }

    static boolean issued(String clientId, String apiKey) {
        for (Device device : DEVICES.values()) {
            if (device.clientId.equals(clientId) && device.apiKey.equals(apiKey)) {
                return true;
            }
        }
        return false;
    }

    private static boolean known(String apiKey) {
        return TuringNlu.API_KEY.equals(apiKey) || TuringTts.AK.equals(apiKey);
    }

    private static void link(StringBuilder page, Device device, Catalogue.Item item) throws IOException {
        page.append("<li><a href=\"/jump/app/play?apiKey=").append(URLEncoder.encode(device.apiKey, "UTF-8"))
                .append("&uid=").append(URLEncoder.encode(device.id, "UTF-8")).append("&mediaId=").append(item.id)
                .append("\">").append(item.name).append(" - ").append(item.by).append("</a></li>");
    }

    private static JSONObject result(int code, String desc) throws JSONException {
        return new JSONObject().put("code", code).put("desc", desc);
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** A POST endpoint taking a form or a JSON object (values as strings) and answering JSON. */
    private abstract static class Api implements HttpHandler {
        abstract JSONObject answer(Map<String, String> request) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String body = Loopback.body(exchange);
            try {
                Map<String, String> request = new HashMap<>();
                if (body.trim().startsWith("{")) {
                    JSONObject json = new JSONObject(body);
                    for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        request.put(key, json.getString(key));
                    }
                } else {
                    request = form(body);
                }
                Loopback.json(exchange, answer(request).toString());
            } catch (JSONException e) {
                Loopback.reply(exchange, 400, "text/plain; charset=utf-8", ("请求格式错误：" + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
