// Stand-in for the Deepbrain ask service (api.deepbrain.ai:8383/deep-brain-api/ask): keyword rules over the text, a small catalogue of tracks it serves itself (/media/), time from the clock, weather from the city and date.
package host.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import host.Loopback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeepbrainAsk {
    static final String HOST = "http://api.deepbrain.ai:" + DeepbrainServices.ASK_PORT;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final int MAX_TEXT = 100;
    private static final List<String> CITIES = Arrays.asList("北京", "上海", "广州", "深圳", "珠海", "杭州", "成都", "武汉", "西安", "南京");
    private static final String[] SKIES = {"晴", "多云", "阴", "小雨", "阵雨", "雷阵雨"};
    private static final String CN_DIGITS = "零一二两三四五六七八九";
    private static final Pattern REQUEST = Pattern.compile("^(?:请|帮我|给我)*(?:播放|我想听|我要听|来一首|放一首|来个|讲一个|讲个|听)(.+?)(?:的歌|的故事|这首歌|歌曲)?$");
    private static final Pattern PERCENT = Pattern.compile("(?:百分之)?([0-9]{1,3}|[零一二两三四五六七八九十百]+)(?:%|的音量)?$");

    static final class Track {
        final String id;
        final String kind;
        final String name;
        final String author;

        Track(String id, String kind, String name, String author) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.author = author;
        }

        String url() {
            return HOST + "/media/" + id + ".wav";
        }
    }

    static final List<Track> CATALOGUE = Arrays.asList(
            new Track("s1", "music", "小星星", "儿歌"),
            new Track("s2", "music", "两只老虎", "儿歌"),
            new Track("s3", "music", "茉莉花", "民歌"),
            new Track("s4", "music", "月亮代表我的心", "邓丽君"),
            new Track("s5", "music", "甜蜜蜜", "邓丽君"),
            new Track("t1", "story", "小红帽", "格林童话"),
            new Track("t2", "story", "三只小猪", "英国童话"),
            new Track("t3", "story", "龟兔赛跑", "伊索寓言"));

    private DeepbrainAsk() {
    }

    static void start() {
        Loopback.serve(DeepbrainServices.ASK_PORT, "/deep-brain-api/ask", DeepbrainAsk::ask);
        Loopback.serve(DeepbrainServices.ASK_PORT, "/media/", DeepbrainAsk::media);
    }

    /** Tracks whose name or author holds the keyword, or that the keyword names; all tracks for an empty keyword. */
    static List<Track> search(String keyword) {
        List<Track> found = new ArrayList<>();
        for (Track track : CATALOGUE) {
            if (keyword == null || keyword.isEmpty() || track.name.contains(keyword) || keyword.contains(track.name)
                    || track.author.contains(keyword) || keyword.contains(track.author)) {
                found.add(track);
            }
        }
        return found;
    }

    private static void ask(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(Loopback.body(exchange)).getAsJsonObject();
        JsonObject head = request.has("requestHead") ? request.getAsJsonObject("requestHead") : new JsonObject();
        JsonObject account = head.has("apiAccount") ? head.getAsJsonObject("apiAccount") : new JsonObject();
        JsonObject token = head.has("accessToken") ? head.getAsJsonObject("accessToken") : new JsonObject();
        String text = request.has("nlpData") ? DeepbrainDevices.string(request.getAsJsonObject("nlpData"), "inputText").trim() : "";
        String city = request.has("location") ? DeepbrainDevices.string(request.getAsJsonObject("location"), "cityName") : "";
        JsonObject reply = new JsonObject();
        JsonObject responseHead = new JsonObject();
        reply.add("responseHead", responseHead);
        if (!DeepbrainServices.APP_ID.equals(DeepbrainDevices.string(account, "appId"))
                || !DeepbrainServices.ROBOT_ID.equals(DeepbrainDevices.string(account, "robotId"))
                || !DeepbrainServices.digestMatches(DeepbrainDevices.string(token, "nonce"),
                DeepbrainDevices.string(token, "createdTime"), DeepbrainServices.ROBOT_SECRET,
                DeepbrainDevices.string(token, "privateKey"))) {
            responseHead.addProperty("statusCode", "NO_PRIVILEGE");
            responseHead.addProperty("errorMessage", "unknown robot or wrong digest");
        } else if (text.isEmpty() || text.length() > MAX_TEXT) {
            responseHead.addProperty("statusCode", "PARAM_ERROR");
            responseHead.addProperty("errorMessage", "inputText must hold 1 to " + MAX_TEXT + " characters");
        } else {
            responseHead.addProperty("statusCode", "OK");
            JsonObject command = understand(text.replaceAll("[\\p{Punct}，。！？、；：“”‘’\\s]", ""), city);
            if (command != null) {
                reply.add("commandData", command);
            }
        }
        Loopback.json(exchange, reply.toString());
    }

    /** The skill the text asks for, or null when the text holds nothing to understand. */
    static JsonObject understand(String text, String city) {
        if (!text.matches(".*[\\p{IsHan}A-Za-z0-9].*")) {
            return null;
        }
        if (text.startsWith("打开") && text.length() > 2) {
            JsonObject command = command("app", "open", "好的，正在打开" + text.substring(2));
            JsonObject params = new JsonObject();
            params.addProperty("name", text.substring(2));
            command.add("params", params);
            return command;
        }
        if (text.contains("静音")) {
            return command("volume", text.contains("取消") || text.contains("关闭") ? "unmute" : "mute", "好的");
        }
        if (text.contains("音量") || text.contains("声音")) {
            Matcher percent = PERCENT.matcher(text);
            Integer value = percent.find() ? number(percent.group(1)) : null;
            if (value != null && (text.contains("到") || text.contains("为") || text.contains("成"))) {
                JsonObject command = command("volume", "set", "好的，音量调到百分之" + value);
                JsonObject params = new JsonObject();
                params.addProperty("value", String.valueOf(value));
                command.add("params", params);
                return command;
            }
            if (text.contains("大") || text.contains("高") || text.contains("加")) {
                return command("volume", "up", "好的，音量调大了");
            }
            if (text.contains("小") || text.contains("低") || text.contains("减")) {
                return command("volume", "down", "好的，音量调小了");
            }
        }
        if (text.contains("暂停") || text.contains("停止播放") || text.contains("别放了")) {
            return command("player", "pause", "好的，已暂停");
        }
        if (text.contains("下一首") || text.contains("下一曲") || text.contains("换一首")) {
            return command("player", "next", "好的，下一首");
        }
        if (text.contains("上一首") || text.contains("上一曲")) {
            return command("player", "prev", "好的，上一首");
        }
        if (text.equals("播放") || text.startsWith("继续")) {
            return command("player", "play", "好的，继续播放");
        }
        if (text.contains("天气") || text.contains("下雨") || text.contains("气温")) {
            return weather(text, city);
        }
        if (text.contains("几点") || text.contains("时间") || text.contains("几号") || text.contains("日期") || text.contains("星期几")) {
            return time(text);
        }
        boolean story = text.contains("故事");
        Matcher request = REQUEST.matcher(text);
        if (story || text.contains("歌") || text.contains("音乐") || request.find()) {
            String wanted = request.find(0) ? request.group(1).replaceAll("^(一首|首|一个|个)", "").replaceAll("(故事|歌|音乐)$", "") : "";
            if (wanted.equals("一") || wanted.equals("点")) {
                wanted = "";
            }
            return media(story ? "story" : "music", wanted);
        }
        return chat(text);
    }

    private static JsonObject media(String kind, String wanted) {
        List<Track> found = new ArrayList<>();
        for (Track track : search(wanted)) {
            if (track.kind.equals(kind)) {
                found.add(track);
            }
        }
        if (found.isEmpty()) {
            return command(kind, "play", "没有找到" + wanted);
        }
        JsonObject command = command(kind, "play", "好的，为你播放" + found.get(0).author + "的" + found.get(0).name);
        JsonArray resources = new JsonArray();
        for (Track track : found) {
            JsonObject resource = new JsonObject();
            resource.addProperty("name", track.name);
            resource.addProperty("author", track.author);
            resource.addProperty("url", track.url());
            resources.add(resource);
        }
        command.add("linkResources", resources);
        return command;
    }

    private static JsonObject weather(String text, String requestCity) {
        String city = requestCity;
        for (String name : CITIES) {
            if (text.contains(name)) {
                city = name;
            }
        }
        if (city == null || city.isEmpty()) {
            return command("weather", "query", "请告诉我你想查询哪个城市的天气");
        }
        int days = text.contains("后天") ? 2 : text.contains("明天") ? 1 : 0;
        LocalDate date = LocalDate.now(ZONE).plusDays(days);
        int seed = Math.abs((city + date).hashCode());
        int low = 5 + seed % 20;
        int high = low + 3 + (seed / 20) % 8;
        String day = days == 2 ? "后天" : days == 1 ? "明天" : "今天";
        return command("weather", "query", city + day + SKIES[seed % SKIES.length] + "，气温" + low + "到" + high + "度");
    }

    private static JsonObject time(String text) {
        LocalDateTime now = LocalDateTime.now(ZONE);
        if (text.contains("几号") || text.contains("日期") || text.contains("星期")) {
            String week = "一二三四五六日".substring(now.getDayOfWeek().getValue() - 1, now.getDayOfWeek().getValue());
            return command("time", "date", "今天是" + now.getYear() + "年" + now.getMonthValue() + "月"
                    + now.getDayOfMonth() + "日，星期" + week);
        }
        int hour = now.getHour();
        String part = hour < 6 ? "凌晨" : hour < 12 ? "上午" : hour < 13 ? "中午" : hour < 18 ? "下午" : "晚上";
        int shown = hour > 12 ? hour - 12 : hour;
        return command("time", "time", "现在是" + part + shown + "点" + (now.getMinute() == 0 ? "整" : now.getMinute() + "分"));
    }

    private static JsonObject chat(String text) {
        String answer;
        if (text.contains("你好") || text.equalsIgnoreCase("hello")) {
            answer = "你好，很高兴和你聊天";
        } else if (text.contains("名字") || text.contains("你是谁")) {
            answer = "我是你的语音助手";
        } else if (text.contains("谢谢")) {
            answer = "不客气";
        } else {
            answer = "你说的是“" + text + "”，这个我还在学习";
        }
        return command("chat", "reply", answer);
    }

    private static JsonObject command(String function, String code, String text) {
        JsonObject command = new JsonObject();
        command.addProperty("functionCode", function);
        command.addProperty("commandCode", code);
        command.addProperty("text", text);
        return command;
    }

    /** 0 to 100 from Arabic digits or Chinese numerals; null when out of range. */
    static Integer number(String s) {
        int value;
        if (s.matches("[0-9]+")) {
            value = Integer.parseInt(s);
        } else if (s.equals("一百") || s.equals("百")) {
            value = 100;
        } else {
            int ten = s.indexOf('十');
            int tens = ten < 0 ? 0 : ten == 0 ? 1 : digit(s.charAt(0));
            int ones = ten < 0 ? (s.length() == 1 ? digit(s.charAt(0)) : -1) : ten == s.length() - 1 ? 0 : digit(s.charAt(ten + 1));
            value = tens < 0 || ones < 0 ? -1 : tens * 10 + ones;
        }
        return value < 0 || value > 100 ? null : value;
    }

    private static int digit(char c) {
        int i = CN_DIGITS.indexOf(c);
        return i < 0 ? -1 : i <= 2 ? i : i - 1;
    }

    /** Serves each catalogue track as a short WAV tone (16 kHz mono), its pitch set by the track. */
    private static void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Track track = null;
        for (Track t : CATALOGUE) {
            if (path.equals("/media/" + t.id + ".wav")) {
                track = t;
            }
        }
        if (track == null) {
            Loopback.reply(exchange, 404, "text/plain", "no such track".getBytes());
            return;
        }
        int rate = 16000;
        int samples = rate * 3;
        double freq = 220 + 40 * CATALOGUE.indexOf(track);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = wavHeader(rate, samples * 2);
        out.write(header, 0, header.length);
        for (int i = 0; i < samples; i++) {
            int v = (int) (8000 * Math.sin(2 * Math.PI * freq * i / rate));
            out.write(v & 0xff);
            out.write((v >> 8) & 0xff);
        }
        Loopback.reply(exchange, 200, "audio/wav", out.toByteArray());
    }

    private static byte[] wavHeader(int rate, int dataLength) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        return b.array();
    }
}
