// Stand-in for the Turing content library: the tracks, stories, poems, jokes and sounds the NLU and IoT stand-ins hand out, and their audio (WAV synthesised here; stories read by espeak-ng), served at http://api.turingos.cn/turingos/media/<id>.wav.
package host.turing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import host.Loopback;

final class Catalogue {
    static final String MEDIA_PATH = "/turingos/media/";
    private static final int RATE = 16000;

    static final class Item {
        final int id;
        final String kind;
        final String name;
        /** Singer, author, or the English name of an animal. */
        final String by;
        /** Poem or story text, or the dynasty of a poem after '|'. */
        final String text;

        Item(int id, String kind, String name, String by, String text) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.by = by;
            this.text = text;
        }

        String url() {
            return "http://api.turingos.cn" + MEDIA_PATH + id + ".wav";
        }

        int durationMs() {
            byte[] wav = audio(this);
            return (int) ((wav.length - 44) * 1000L / ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(28));
        }
    }

    static final List<Item> MUSIC = Arrays.asList(
            new Item(101, "music", "稻香", "周杰伦", null),
            new Item(102, "music", "晴天", "周杰伦", null),
            new Item(103, "music", "七里香", "周杰伦", null),
            new Item(104, "music", "小幸运", "田馥甄", null),
            new Item(105, "music", "后来", "刘若英", null),
            new Item(106, "music", "小星星", "儿歌", null),
            new Item(107, "music", "两只老虎", "儿歌", null),
            new Item(108, "music", "虫儿飞", "儿歌", null));
    static final List<Item> STORIES = Arrays.asList(
            new Item(201, "story", "小红帽", "格林兄弟", "从前有个小女孩，总戴着外婆送的红帽子，大家都叫她小红帽。"),
            new Item(202, "story", "三只小猪", "英国童话", "猪妈妈让三只小猪自己去盖房子，老大用稻草，老二用木头，老三用砖头。"),
            new Item(203, "story", "龟兔赛跑", "伊索寓言", "兔子和乌龟赛跑，兔子跑到半路睡着了，乌龟一步一步爬到了终点。"),
            new Item(204, "story", "卖火柴的小女孩", "安徒生", "大年夜，一个小女孩光着脚在街上卖火柴。"));
    static final List<Item> POEMS = Arrays.asList(
            new Item(301, "poem", "静夜思", "李白", "唐|床前明月光，疑是地上霜。举头望明月，低头思故乡。"),
            new Item(302, "poem", "春晓", "孟浩然", "唐|春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。"),
            new Item(303, "poem", "登鹳雀楼", "王之涣", "唐|白日依山尽，黄河入海流。欲穷千里目，更上一层楼。"),
            new Item(304, "poem", "咏鹅", "骆宾王", "唐|鹅，鹅，鹅，曲项向天歌。白毛浮绿水，红掌拨清波。"),
            new Item(305, "poem", "悯农", "李绅", "唐|锄禾日当午，汗滴禾下土。谁知盘中餐，粒粒皆辛苦。"));
    static final List<Item> ANIMALS = Arrays.asList(
            new Item(401, "animal", "狗", "dog", null),
            new Item(402, "animal", "猫", "cat", null),
            new Item(403, "animal", "牛", "cow", null),
            new Item(404, "animal", "羊", "sheep", null),
            new Item(405, "animal", "鸡", "chicken", null),
            new Item(406, "animal", "鸭", "duck", null));
    static final List<Item> NATURE = Arrays.asList(
            new Item(501, "nature", "雨声", "雨", null),
            new Item(502, "nature", "海浪声", "海", null),
            new Item(503, "nature", "风声", "风", null),
            new Item(504, "nature", "雷声", "雷", null));
    static final List<Item> INSTRUMENTS = Arrays.asList(
            new Item(601, "instrument", "钢琴", null, null),
            new Item(602, "instrument", "小提琴", null, null),
            new Item(603, "instrument", "吉他", null, null),
            new Item(604, "instrument", "鼓", null, null),
            new Item(605, "instrument", "笛子", null, null));
    static final List<String> JOKES = Arrays.asList(
            "小明问爸爸：为什么月亮跟着我走？爸爸说：因为它也想看看你作业写完没有。",
            "老师问：谁能用“果然”造句？小明说：先吃水果，然后喝汤。",
            "企鹅为什么不怕冷？因为它穿着燕尾服，随时准备参加舞会。");

    private static final Map<Integer, byte[]> AUDIO = new ConcurrentHashMap<>();

    private Catalogue() {
    }

    static void serve() {
        Loopback.serve(80, MEDIA_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String file = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length());
                Item item = byId(file.endsWith(".wav") ? parse(file.substring(0, file.length() - 4)) : -1);
                try {
                    if (item == null) {
                        Loopback.reply(exchange, 404, "text/plain", "no such media".getBytes("UTF-8"));
                    } else {
                        Loopback.reply(exchange, 200, "audio/wav", audio(item));
                    }
                } catch (IOException closedEarly) {
                    exchange.close();
                }
            }
        });
    }

    static List<Item> all() {
        List<Item> all = new ArrayList<>();
        for (List<Item> list : Arrays.asList(MUSIC, STORIES, POEMS, ANIMALS, NATURE, INSTRUMENTS)) {
            all.addAll(list);
        }
        return all;
    }

    static Item byId(int id) {
        for (Item item : all()) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static byte[] audio(Item item) {
        byte[] wav = AUDIO.get(item.id);
        if (wav == null) {
            wav = "story".equals(item.kind) || "poem".equals(item.kind)
                    ? TuringTts.espeak(item.name + "。" + item.text.substring(item.text.indexOf('|') + 1), "cmn", 175, 50, 100)
                    : wav(synth(item));
            AUDIO.put(item.id, wav);
        }
        return wav;
    }

    /** A few seconds of sound in the manner of the item: a melody, a call, a noise or a struck or bowed note. */
    private static short[] synth(Item item) {
        Random random = new Random(item.id);
        double[] out;
        switch (item.kind) {
            case "music": {
                double[] scale = {262, 294, 330, 392, 440, 523, 587, 659};
                out = new double[RATE * 8];
                int note = RATE * 2 / 5;
                for (int n = 0; n < out.length / note; n++) {
                    double f = scale[random.nextInt(scale.length)];
                    for (int i = 0; i < note; i++) {
                        double t = (double) i / RATE;
                        out[n * note + i] = Math.exp(-3 * t) * (Math.sin(2 * Math.PI * f * t) + 0.3 * Math.sin(4 * Math.PI * f * t));
                    }
                }
                break;
            }
            case "animal": {
                double f0 = 150 + 120 * (item.id % 7);
                out = new double[RATE * 2];
                for (int i = 0; i < out.length; i++) {
                    double t = (double) i / RATE;
                    double inCall = t % 0.6;
                    out[i] = inCall < 0.35 ? Math.sin(2 * Math.PI * f0 * (1 + inCall) * t) * Math.sin(Math.PI * inCall / 0.35) : 0;
                }
                break;
            }
            case "nature": {
                out = new double[RATE * 3];
                double low = 0;
                double smooth = item.id == 501 ? 0.9 : item.id == 504 ? 0.02 : 0.1;
                for (int i = 0; i < out.length; i++) {
                    double t = (double) i / RATE;
                    low += smooth * (random.nextGaussian() * 0.3 - low);
                    double envelope = item.id == 502 ? 0.5 + 0.5 * Math.sin(2 * Math.PI * 0.3 * t)
                            : item.id == 504 ? Math.exp(-1.5 * t) * 4 : 1;
                    out[i] = low * envelope;
                }
                break;
            }
            default: {
                double f = 196 + 65 * (item.id % 6);
                out = new double[RATE * 5 / 2];
                for (int i = 0; i < out.length; i++) {
                    double t = (double) i / RATE;
                    double decay = item.id == 602 || item.id == 605 ? Math.min(1, t * 8) : Math.exp(-(item.id == 604 ? 12 : 3) * (t % 0.5));
                    double vibrato = item.id == 602 ? 1 + 0.01 * Math.sin(2 * Math.PI * 6 * t) : 1;
                    double body = item.id == 604 ? random.nextGaussian() * 0.4 : Math.sin(2 * Math.PI * f * vibrato * t) + 0.4 * Math.sin(4 * Math.PI * f * t);
                    out[i] = decay * body;
                }
                break;
            }
        }
        short[] pcm = new short[out.length];
        for (int i = 0; i < out.length; i++) {
            pcm[i] = (short) Math.max(-32767, Math.min(32767, out[i] * 12000));
        }
        return pcm;
    }

    static byte[] wav(short[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + pcm.length * 2).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2)
                .putShort((short) 16).putInt(0x61746164).putInt(pcm.length * 2);
        for (short s : pcm) {
            b.putShort(s);
        }
        return b.array();
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
