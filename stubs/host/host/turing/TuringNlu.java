// Stand-in for the Turing OS NLU (http://api.turingos.cn): getuserid.do issues user ids; turingosapi answers the text by keyword rules with the skill codes, operate states and parameters the app reads, from the catalogue, the clock and the numbers in the text.
package host.turing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Loopback;

public final class TuringNlu {
    static final String API_KEY = "YOUR_API_KEY";
    private static final String NUM = "(\\d+|[零一二两三四五六七八九十百]+)";
    private static final Pattern RELATIVE = Pattern.compile(NUM + "(秒|分钟|分|个小时|小时)(钟)?(以)?后");
    private static final Pattern CLOCK = Pattern.compile("(早上|上午|凌晨|中午|下午|傍晚|晚上)?" + NUM + "点(半|" + NUM + "分?)?");
    private static final Pattern CALC = Pattern.compile("(\\d+|[零一二两三四五六七八九十百]+)(加|减|乘以|乘|除以)(\\d+|[零一二两三四五六七八九十百]+)");
    private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "珠海", "杭州", "成都", "武汉"};
    private static final String[] WEATHER = {"晴", "多云", "阴", "小雨", "阵雨", "雷阵雨"};
    /** userid by uniqueId. */
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();
    /** How often each text was asked, so repeated searches rotate through the matches. */
    private static final Map<String, Integer> ASKED = new ConcurrentHashMap<>();

    private TuringNlu() {
    }

    public static void serve() {
        Loopback.serve(80, "/getuserid.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject request = new JSONObject(Loopback.body(exchange));
                    String uniqueId = new JSONObject(request.getString("data")).optString("uniqueId");
                    if (!API_KEY.equals(request.optString("key"))) {
                        Loopback.json(exchange, "{\"ret\":40001,\"msg\":\"apiKey错误\"}");
                    } else if (uniqueId.isEmpty() || "null".equals(uniqueId)) {
                        Loopback.json(exchange, "{\"ret\":40007,\"msg\":\"uniqueId为空\"}");
                    } else {
                        if (!USERS.containsKey(uniqueId)) {
                            USERS.put(uniqueId, "u" + Integer.toHexString(uniqueId.hashCode()) + USERS.size());
                        }
                        Loopback.json(exchange, new JSONObject().put("ret", 0).put("userid", USERS.get(uniqueId)).toString());
                    }
                } catch (JSONException e) {
                    Loopback.json(exchange, "{\"ret\":40007,\"msg\":\"请求参数无法格式化\"}");
                }
            }
        });
        Loopback.serve(80, "/turingosapi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject request = new JSONObject(Loopback.body(exchange));
                    JSONObject data = new JSONObject(request.getString("data"));
                    String text = data.getJSONObject("perception").getJSONObject("audition").getString("text");
                    String userId = data.getJSONObject("userInfo").optString("userId");
                    JSONObject behavior;
                    if (!API_KEY.equals(request.optString("key"))) {
                        behavior = behavior(40001, "", "apiKey错误");
                    } else if (!USERS.containsValue(userId)) {
                        behavior = behavior(40008, "", "userId没有上传");
                    } else {
                        behavior = answer(text.trim());
                    }
                    Loopback.json(exchange, new JSONObject().put("behaviors", new JSONArray().put(behavior)).toString());
                } catch (JSONException e) {
                    Loopback.json(exchange, "{\"behaviors\":[{\"intent\":{\"code\":40007,\"appKey\":\"\"},"
                            + "\"results\":[{\"resultType\":\"text\",\"values\":{\"text\":\"请求参数无法格式化\"}}]}]}");
                }
            }
        });
    }

    /** The behaviour for {@code text}: the first rule that matches wins. */
    static JSONObject answer(String text) throws JSONException {
        Catalogue.Item item;
        if ((item = find(Catalogue.NATURE, text)) != null || (item = find(Catalogue.INSTRUMENTS, text)) != null) {
            boolean nature = "nature".equals(item.kind);
            return behavior(nature ? 200302 : 200303, nature ? "os.sys.nature" : "os.sys.instrument",
                    item.name + (nature ? "来了，听听看" : "的声音是这样的"))
                    .put("intent", intent(nature ? 200302 : 200303, nature ? "os.sys.nature" : "os.sys.instrument", 0,
                            new JSONObject().put("name", item.name).put("url", item.url())));
        }
        if ((item = find(Catalogue.ANIMALS, text)) != null && (text.contains("叫") || text.contains("声"))) {
            return behavior(200301, "os.sys.animal", item.name + "的叫声是这样的")
                    .put("intent", intent(200301, "os.sys.animal", 0, new JSONObject().put("name", item.name)
                            .put("endlishName", item.by).put("resources", new JSONObject().put("url", item.url()))));
        }
        if (has(text, "暂停", "停止播放", "别放了")) {
            return music(1200, text, "好的，已暂停");
        }
        if (has(text, "继续播放", "接着放", "继续")) {
            return music(1300, text, "好的，继续播放");
        }
        if (has(text, "上一首", "上一曲")) {
            return music(2005, text, "好的，播放上一首");
        }
        if (has(text, "下一首", "下一曲", "换一首")) {
            return music(2006, text, "好的，播放下一首");
        }
        if (has(text, "随机播放")) {
            return music(3001, text, "已切换到随机播放");
        }
        if (has(text, "单曲循环")) {
            return music(3002, text, "已切换到单曲循环");
        }
        if (has(text, "列表循环", "顺序播放")) {
            return music(3003, text, "已切换到列表循环");
        }
        if (has(text, "音量", "声音", "大声", "小声")) {
            boolean up = has(text, "大", "高", "加");
            if (up || has(text, "小", "低", "减")) {
                return behavior(900110, "os.sys.setting", up ? "音量已调大" : "音量已调小")
                        .put("intent", intent(900110, "os.sys.setting", up ? 1010 : 1011, new JSONObject()));
            }
        }
        if (has(text, "电量", "多少电")) {
            return behavior(900110, "os.sys.setting", "电量还剩百分之八十")
                    .put("intent", intent(900110, "os.sys.setting", 1030, new JSONObject()));
        }
        if (has(text, "提醒", "闹钟", "叫我")) {
            return alarm(text);
        }
        if (has(text, "打电话", "拨打", "呼叫")) {
            Matcher number = Pattern.compile("\\d{3,}").matcher(text);
            Matcher name = Pattern.compile("(?:打电话给|给|拨打|呼叫)([^\\d，。]+?)(?:打电话|的电话|$)").matcher(text);
            JSONObject phone = new JSONObject().put("number", number.find() ? number.group() : "")
                    .put("name", name.find() ? name.group(1) : "");
            return behavior(200802, "os.sys.phone", "正在拨打" + phone.getString("name") + phone.getString("number"))
                    .put("intent", intent(200802, "os.sys.phone", 0, phone));
        }
        if (text.contains("故事")) {
            item = pick(Catalogue.STORIES, text);
            return behavior(200201, "os.sys.story", "好的，请听故事" + item.name)
                    .put("intent", intent(200201, "os.sys.story", 1000, media(item).put("author", item.by)));
        }
        if (has(text, "诗", "背一首") || find(Catalogue.POEMS, text) != null) {
            item = find(Catalogue.POEMS, text) != null ? find(Catalogue.POEMS, text) : pick(Catalogue.POEMS, text);
            return behavior(200401, "os.sys.poem", item.text.substring(item.text.indexOf('|') + 1))
                    .put("intent", intent(200401, "os.sys.poem", 0, new JSONObject().put("name", item.name)
                            .put("author", item.by).put("year", item.text.substring(0, item.text.indexOf('|')))));
        }
        if (has(text, "歌", "音乐", "听", "播放", "放一首", "来一首") || find(Catalogue.MUSIC, text) != null) {
            item = pick(Catalogue.MUSIC, text);
            return behavior(200101, "os.sys.music", "好的，为你播放" + item.by + "的" + item.name)
                    .put("intent", intent(200101, "os.sys.music", 1000, media(item).put("singer", item.by)));
        }
        if (text.contains("天气")) {
            String city = "珠海";
            for (String c : CITIES) {
                city = text.contains(c) ? c : city;
            }
            int day = text.contains("后天") ? 2 : text.contains("明天") ? 1 : 0;
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, day);
            // The forecast here is not looked up but made from the hash of the city name plus the
            // day of year, unlike a real weather service. So one city on one day always gets the
            // same sky, a low of 15 to 22 and a high of 23 to 31 degrees.
            int seed = Math.abs((city + date.get(Calendar.DAY_OF_YEAR)).hashCode());
            return behavior(201401, "os.sys.weather", String.format(Locale.CHINA, "%s%s%s，气温%d到%d度",
                    city, new String[]{"今天", "明天", "后天"}[day], WEATHER[seed % WEATHER.length], 15 + seed % 8, 23 + seed % 9))
                    .put("intent", intent(201401, "os.sys.weather", 0, new JSONObject().put("city", city)));
        }
        if (has(text, "几点", "时间", "几号", "日期", "星期几", "礼拜几")) {
            String now = new SimpleDateFormat("今天是yyyy年M月d日EEEE，现在是H点m分", Locale.CHINA).format(Calendar.getInstance().getTime());
            return behavior(200702, "os.sys.time", now).put("intent", intent(200702, "os.sys.time", 0, new JSONObject()));
        }
        Matcher calc = CALC.matcher(text);
        if (calc.find()) {
            int a = number(calc.group(1));
            int b = number(calc.group(3));
            String op = calc.group(2);
            String value = op.startsWith("加") ? String.valueOf(a + b) : op.startsWith("减") ? String.valueOf(a - b)
                    : op.startsWith("乘") ? String.valueOf(a * b) : b == 0 ? "无法计算" : String.valueOf((double) a / b).replaceAll("\\.0$", "");
            return behavior(201501, "os.sys.calculator", calc.group() + "等于" + value);
        }
        if (text.contains("笑话")) {
            return behavior(201204, "os.sys.joke", Catalogue.JOKES.get(next(text) % Catalogue.JOKES.size()));
        }
        if (has(text, "你会做什么", "你能做什么", "有什么功能")) {
            JSONObject behavior = behavior(100302, "os.sys.faq", "我可以放歌、讲故事、背古诗、学动物叫、定闹钟、查天气");
            behavior.getJSONArray("results").getJSONObject(0).getJSONObject("values").put("emotion", "1").put("action", "0");
            return behavior;
        }
        // Text that no earlier rule catches gets one of four fixed replies, the last just echoing
        // the text, rather than an open chat answer.
        String reply = has(text, "你好", "您好") ? "你好呀，有什么可以帮你的吗？"
                : has(text, "谢谢") ? "不客气，很高兴能帮到你"
                : has(text, "你是谁", "你叫什么") ? "我是你的智能音箱助手"
                : "你说的是“" + text + "”，这个我还在学习呢";
        return behavior(100000, "os.sys.chat", reply);
    }

    private static JSONObject alarm(String text) throws JSONException {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.MILLISECOND, 0);
        Matcher relative = RELATIVE.matcher(text);
        Matcher clock = CLOCK.matcher(text);
        boolean found = true;
        if (relative.find()) {
            String unit = relative.group(2);
            at.add(unit.equals("秒") ? Calendar.SECOND : unit.startsWith("分") ? Calendar.MINUTE : Calendar.HOUR_OF_DAY, number(relative.group(1)));
        } else if (clock.find()) {
            int hour = number(clock.group(2));
            String period = clock.group(1) == null ? "" : clock.group(1);
            hour += hour < 12 && (period.equals("下午") || period.equals("傍晚") || period.equals("晚上") || (period.equals("中午") && hour < 6)) ? 12 : 0;
            int minute = clock.group(3) == null ? 0 : clock.group(3).equals("半") ? 30 : number(clock.group(4));
            at.add(Calendar.DAY_OF_MONTH, text.contains("后天") ? 2 : text.contains("明天") ? 1 : 0);
            at.set(Calendar.HOUR_OF_DAY, hour);
            at.set(Calendar.MINUTE, minute);
            at.set(Calendar.SECOND, 0);
            if (!at.after(now)) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            found = false;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        JSONObject alarm = new JSONObject().put("startDate", day.format(now.getTime())).put("endDate", day.format(at.getTime()))
                .put("time", found ? new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(at.getTime()) : "");
        return behavior(200710, "os.sys.alarm", found ? "好的，已设置闹钟" : "你想设置几点的闹钟呢")
                .put("intent", intent(200710, "os.sys.alarm", 0, alarm));
    }

    private static JSONObject music(int operateState, String text, String reply) throws JSONException {
        Catalogue.Item item = find(Catalogue.MUSIC, text);
        JSONObject parameters = item == null ? new JSONObject() : media(item).put("singer", item.by);
        return behavior(200101, "os.sys.music", reply).put("intent", intent(200101, "os.sys.music", operateState, parameters));
    }

    private static JSONObject media(Catalogue.Item item) throws JSONException {
        return new JSONObject().put("name", item.name).put("url", item.url()).put("id", item.id).put("duration", item.durationMs());
    }

    private static JSONObject intent(int code, String appKey, int operateState, JSONObject parameters) throws JSONException {
        JSONObject intent = new JSONObject().put("code", code).put("appKey", appKey).put("parameters", parameters);
        return operateState == 0 ? intent : intent.put("operateState", operateState);
    }

    private static JSONObject behavior(int code, String appKey, String text) throws JSONException {
        return new JSONObject().put("intent", new JSONObject().put("code", code).put("appKey", appKey))
                .put("results", new JSONArray().put(new JSONObject().put("groupType", 0).put("resultType", "text")
                        .put("values", new JSONObject().put("text", text))))
                .put("emotion", new JSONObject().put("robotEmotion", new JSONObject().put("a", 0)).put("answerEmotionId", 0))
                .put("exception", "");
    }

    /** The item named in the text (title, singer or author), or null. */
    private static Catalogue.Item find(List<Catalogue.Item> items, String text) {
        for (Catalogue.Item item : items) {
            if (text.contains(item.name)) {
                return item;
            }
        }
        return null;
    }

    /** The next of the items matching the text by title or by singer/author ("儿歌" for children's songs), all if none is named. */
    private static Catalogue.Item pick(List<Catalogue.Item> items, String text) {
        List<Catalogue.Item> matches = new ArrayList<>();
        Catalogue.Item named = find(items, text);
        for (Catalogue.Item item : items) {
            if (named == null && item.by != null && text.contains(item.by)) {
                matches.add(item);
            }
        }
        if (named != null) {
            matches.add(named);
            for (Catalogue.Item item : items) {
                if (item != named && item.by.equals(named.by)) {
                    matches.add(item);
                }
            }
        }
        if (matches.isEmpty()) {
            matches = items;
        }
        return matches.get(next(text) % matches.size());
    }

    private static synchronized int next(String text) {
        Integer n = ASKED.get(text);
        ASKED.put(text, n == null ? 1 : n + 1);
        return n == null ? 0 : n;
    }

    private static boolean has(String text, String... words) {
        for (String word : words) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** Arabic digits or a Chinese numeral below 1000, as spoken. */
    static int number(String s) {
        if (s.matches("\\d+")) {
            return Integer.parseInt(s);
        }
        String digits = "零一二三四五六七八九";
        int total = 0;
        int digit = 0;
        for (char c : s.toCharArray()) {
            if (c == '两') {
                digit = 2;
            } else if (digits.indexOf(c) >= 0) {
                digit = digits.indexOf(c);
            } else if (c == '十' || c == '百') {
                total += (digit == 0 ? 1 : digit) * (c == '十' ? 10 : 100);
                digit = 0;
            }
        }
        return total + digit;
    }
}
