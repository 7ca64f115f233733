/*
 * Robolectric tests that drive the Turing SpeechAiManager end to end, from spoken or typed input
 * to answers, alarms, speech and MQTT pushes. setUp builds the engine the way AiManager does. It
 * records every SpeechAiListener call as the method name followed by its arguments, and adds a
 * marker when MQTT connects. Listener callbacks are posted to Robolectric's paused main looper, so
 * every wait goes through await, which idles that looper while polling. Some tests swap a single
 * HTTP path with Loopback.serve and call the matching serve() in finally.
 */
package com.jieli.JLTuringAi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.jieli.JLTuringAi.api.ApiManager;
import com.jieli.JLTuringAi.api.json.ApiResult;
import com.jieli.JLTuringAi.api.json.Poem;
import com.jieli.JLTuringAi.bean.AlarmEvent;
import com.jieli.JLTuringAi.iot.MQTTCallbcak;
import com.jieli.JLTuringAi.utils.NluUtil;
import com.jieli.JLTuringAi.utils.TimeFormat;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrConfig;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Loopback;
import host.MediaPlayers;
import host.turing.TuringCloud;
import host.turing.TuringIot;
import host.turing.TuringNlu;
import host.turing.TuringTts;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechAiManagerTest {
    /**
     * The same value serves as the license for the engine and the factory, and as the uid set on
     * ApiManager.
     */
    private static final String LICENSE = "JLTEST0001";
    /** Every listener call as {method, args...}. */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private SpeechAiManager manager;

    @Before
    public void setUp() {
        TuringCloud.start();
        Context app = RuntimeEnvironment.getApplication();
        // as AiManager.initTuringSpeechAiManager builds it
        AsrAction asrAction = new BaiduAsrActionImpl();
        asrAction.setParams(BaiduAsrConfig.createDefaultConfig());
        manager = new SpeechAiManager(app, new SpeechAiFactory(app, asrAction, LICENSE), LICENSE);
        // A dynamic proxy records every listener method without implementing each one. Arguments
        // are stored exactly, so recorded() can compare them with Arrays.equals.
        manager.registerSpeechAiListener((SpeechAiListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SpeechAiListener.class}, (proxy, method, args) -> {
                    // Object methods are answered here and not recorded: equals is identity,
                    // hashCode is a constant and toString is a fixed label.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 1 : "listener";
                    }
                    // The method name goes first, so onSpeechStatus(8233, "7") is stored as
                    // {"onSpeechStatus", 8233, "7"}.
                    List<Object> event = new ArrayList<>(Arrays.asList(args));
                    event.add(0, method.getName());
                    events.add(event.toArray());
                    return null;
                }));
        manager.registerMQTTCallbcak(new MQTTCallbcak() {
            @Override
            public void onMQTTConnectSuccessed(String homePage) {
                events.add(new Object[]{"mqtt connected"});
            }
        });
    }

    @After
    public void tearDown() {
        // the engine connects MQTT as it starts: let that settle, then disconnect with the release
        await(() -> recorded("mqtt connected"), 15000);
        manager.release();
        await(() -> !manager.getPushManager().isConnected(), 5000);
        // end is fixed before the wait, so await keeps idling the main looper for about 200 ms,
        // well inside its 1000 ms limit. Callbacks posted during the release run here.
        long end = System.currentTimeMillis() + 200;
        await(() -> System.currentTimeMillis() > end, 1000);
        // The phrase is a process-wide system property, and clearing it stops one test's phrase
        // from reaching the next.
        System.clearProperty("standin.asr.phrase");
    }

    @Test
    public void recognisedPhrasesAreAnsweredBySkill() {
        // Each ask waits for the next onSpeechAiResult, so the phrases are answered strictly in
        // turn, and each must give the instruction code asserted for it.
        SpeechAiResult songs = ask("播放周杰伦的歌");
        assertEquals(31, songs.getInstruction().getCode());
        // Titles are compared as a set: order does not matter, but exactly these three must
        // appear.
        HashSet<String> titles = new HashSet<>();
        for (JL_Music music : (List<JL_Music>) songs.getObject()) {
            assertEquals("周杰伦", music.getArtist());
            titles.add(music.getTitle());
        }
        assertEquals(new HashSet<>(Arrays.asList("稻香", "晴天", "七里香")), titles);

        SpeechAiResult poem = ask("背一首静夜思");
        assertEquals(61, poem.getInstruction().getCode());
        // The message is title, author and dynasty run together, then a newline, then the poem
        // text.
        assertEquals("静夜思李白唐\n床前明月光，疑是地上霜。举头望明月，低头思故乡。", poem.getMessage());

        SpeechAiResult dog = ask("小狗怎么叫");
        assertEquals(62, dog.getInstruction().getCode());
        // For this phrase the audio address comes back as the instruction's object.
        assertEquals("http://api.turingos.cn/turingos/media/401.wav", dog.getInstruction().getObject());

        SpeechAiResult chat = ask("今天心情不错");
        assertEquals(56, chat.getInstruction().getCode());
        assertEquals("你说的是“今天心情不错”，这个我还在学习呢", chat.getMessage());

        assertEquals(19, ask("把声音调大一点").getInstruction().getCode());
        assertEquals(20, ask("小声点").getInstruction().getCode());
        assertEquals(72, ask("还有多少电").getInstruction().getCode()); // a setting reply whose state asks the battery
        // Arrays.equals requires the same length, so this also shows that onAsrResult carries only
        // the recognised text.
        assertTrue(recorded("onAsrResult", "小声点"));
    }

    @Test
    public void alarmIsStoredFiredAndBroadcast() {
        // setRobotName is static, and its value starts the spoken confirmation asserted below.
        SpeechAiManager.setRobotName("小灵");
        final List<Bundle> fired = new CopyOnWriteArrayList<>();
        // Each broadcast on this action adds its alarm_data bundle to fired.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fired.add(intent.getBundleExtra("alarm_data"));
            }
        }, new IntentFilter("com.jieli.aimate.alarm_handler"));

        SpeechAiResult morning = ask("明天早上七点叫我起床");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // at is tomorrow's date as yyyy-MM-dd followed by " 07:00:00". It is parsed to
        // milliseconds to compare with the stored AlarmEvent, and it must also appear verbatim,
        // with a trailing space, in the message.
        String at = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow.getTime()) + " 07:00:00";
        assertEquals(TimeFormat.getDateMillTime(at, TimeFormat.yyyyMMddHHmmss), ((AlarmEvent) morning.getObject()).getDate());
        assertEquals("小灵已为你记录日程:\n 闹钟时间：" + at + " ", morning.getMessage()); // spoken as stored

        // The reply carries the due time of a reminder 3 seconds out, and the wait below allows 6
        // seconds for its broadcast.
        SpeechAiResult soon = ask("3秒后提醒我");
        assertEquals(54, soon.getInstruction().getCode());
        long date = ((AlarmEvent) soon.getObject()).getDate();
        await(() -> fired.size() == 1, 6000);
        AlarmEvent event = fired.get(0).getParcelable("alarm_event");
        // The broadcast event must carry the reply's due time, and the last check shows it did not
        // fire early.
        assertEquals(date, event.getDate());
        assertEquals("闹钟时间到", fired.get(0).getString("alarm_event_text"));
        assertTrue(System.currentTimeMillis() >= date);
    }

    @Test
    public void ttsReplyIsPlayedFromItsUrlAndABadReplyReportsAnError() throws IOException {
        // The second argument is an id that the status and error callbacks echo back.
        manager.speak("你好，我是小灵", "7");
        await(() -> recorded("onSpeechStatus", 8233, "7"), 10000);
        String url = MediaPlayers.sources().get(0);
        assertTrue(url, url.startsWith("http://smartdevice.ai.tuling123.com/speech/audio/"));
        int duration = MediaPlayers.durationMs(url);
        // Requiring more than DEFAULT_DURATION_MS keeps the timing check below from passing on a
        // default length.
        assertTrue(duration > MediaPlayers.DEFAULT_DURATION_MS);
        // The looper clock is moved to 50 ms before the clip's end, so 8234 must not be reported
        // yet. For example, with a 2000 ms clip it idles 1950 ms, then another 100 ms to reach
        // 2050 ms, where 8234 must be present.
        shadowOf(Looper.getMainLooper()).idleFor(duration - 50, TimeUnit.MILLISECONDS);
        assertFalse(recorded("onSpeechStatus", 8234, "7"));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(recorded("onSpeechStatus", 8234, "7"));

        // A 502 HTML reply on the TTS path must end in an onSpeechError whose first argument is
        // the id "8".
        Loopback.serve(80, "/speech/v2/tts", exchange -> Loopback.reply(exchange, 502, "text/html", "<html>502</html>".getBytes()));
        try {
            manager.speak("再见", "8");
            await(() -> events.stream().anyMatch(e -> e[0].equals("onSpeechError") && e[1].equals("8")), 10000);
        } finally {
            TuringTts.serve();
        }
    }

    @Test
    public void mqttPushReachesTheRegisteredCallback() throws IOException {
        final List<String> got = new CopyOnWriteArrayList<>();
        // This second callback collects the home page from the connect and later music pushes,
        // each as one string.
        manager.registerMQTTCallbcak(new MQTTCallbcak() {
            @Override
            public void onMQTTConnectSuccessed(String homePage) {
                got.add(homePage);
            }

            @Override
            public void onMusicInfoChange(JL_Music music, boolean isPlay) {
                got.add(music.getId() + " " + music.getTitle() + " " + music.getUrl() + " " + isPlay);
            }
        });
        await(() -> got.size() == 1, 15000);
        assertEquals(manager.getResHomePageUrl(), got.get(0));
        // the resource page the app shows lists the catalogue; a link pushes that track to this device
        Matcher link = Pattern.compile("href=\"(/jump/app/play[^\"]*mediaId=102)\"").matcher(get(got.get(0)));
        assertTrue(link.find());
        // Opening the link on the IoT host must confirm 晴天 is playing, and the push it causes
        // becomes the second entry.
        assertTrue(get("http://iot-ai.tuling123.com" + link.group(1)).contains("正在播放：晴天"));
        await(() -> got.size() == 2, 10000);
        assertEquals("102 晴天 http://api.turingos.cn/turingos/media/102.wav true", got.get(1));
    }

    @Test
    public void firstUtteranceWaitsForTheUserIdAndRepliesMissingFieldsKeepTheirParameters() throws Exception {
        // Clearing the private singleton makes getInstance build a new ApiManager, so this request
        // is the first it sends after setUid.
        Field instance = ApiManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ApiManager.getInstance().setUid(LICENSE);
        final String[] reply = new String[1];
        // The OkHttp callback runs off the test thread. A failure is stored as text so that the
        // assertion below prints it.
        ApiManager.getInstance().startReconizer("你好", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply[0] = "failed " + e;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply[0] = response.body().string();
            }
        });
        await(() -> reply[0] != null, 10000);
        assertTrue(reply[0], reply[0].contains("你好呀"));

        // The NLU JSON holds only the intent code, appKey and parameters, and parsing must still
        // put the author into the Poem domain.
        ApiResult poem = (ApiResult) NluUtil.parseApiNluResult("{\"behaviors\":[{\"intent\":{\"code\":200401,"
                + "\"appKey\":\"os.sys.poem\",\"parameters\":{\"name\":\"春晓\",\"author\":\"孟浩然\"}}}]}", "背春晓").getParseResult();
        assertEquals("孟浩然", ((Poem) poem.getDomain()).getAuthor());
    }

    @Test
    public void repliesCutShortStillEndTheExchange() throws IOException {
        String song = "{\"behaviors\":[{\"intent\":{\"code\":200101,\"appKey\":\"os.sys.music\",\"operateState\":1000,\"parameters\":"
                + "{\"name\":\"晴天\",\"singer\":\"周杰伦\",\"id\":102,\"url\":\"http://api.turingos.cn/turingos/media/102.wav\"}}}]}";
        AtomicInteger replies = new AtomicInteger();
        // the first reply whole; the ten searches after it and the next utterance's reply break off
        Loopback.serve(80, "/turingosapi", exchange -> {
            Loopback.body(exchange);
            // getAndIncrement counts every call, so only the very first call gets the whole reply.
            if (replies.getAndIncrement() == 0) {
                Loopback.json(exchange, song);
                return;
            }
            // Content-Length is the UTF-8 byte count of the full reply, which is larger than its
            // character count because of the Chinese text. Only 20 bytes follow before the handler
            // throws, so the client sees a body shorter than declared.
            exchange.sendResponseHeaders(200, song.getBytes(StandardCharsets.UTF_8).length);
            exchange.getResponseBody().write(song.getBytes(StandardCharsets.UTF_8), 0, 20);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        try {
            // The cut-off replies after the first must neither add songs nor hold back this
            // answer.
            List<JL_Music> songs = (List<JL_Music>) ask("播放晴天").getObject();
            assertEquals(1, songs.size());
            assertEquals("晴天", songs.get(0).getTitle());
            // say is used instead of ask because no onSpeechAiResult is expected: this reply is
            // cut off, and the engine must report onAsrFinishError with code 60982.
            say("今天心情不错");
            await(() -> events.stream().anyMatch(e -> e[0].equals("onAsrFinishError") && ((AISpeechError) e[1]).getErrorCode() == 60982), 10000);
        } finally {
            TuringNlu.serve();
        }
    }

    @Test
    public void aPushConnectionThatFailsIsReportedOnce() throws IOException {
        // The setUp manager's connection is closed before the failing endpoints are used.
        await(() -> recorded("mqtt connected"), 15000);
        manager.release();
        await(() -> !manager.getPushManager().isConnected(), 5000);
        final List<Integer> failed = new CopyOnWriteArrayList<>();
        MQTTCallbcak callbcak = new MQTTCallbcak() {
            @Override
            public void onMQTTConnectFailed(int code, String desc) {
                failed.add(code);
            }
        };
        // the broker turns away a client id the IoT service never issued; a device not yet bound meets a page in place of the bind reply
        Loopback.serve(80, "/iot/mqtt/topic", exchange -> Loopback.json(exchange,
                "{\"code\":0,\"desc\":\"success\",\"payload\":{\"clientId\":\"tl_other\",\"topic\":\"iot/other\"}}"));
        Loopback.serve(80, "/app-author/bind", exchange -> Loopback.reply(exchange, 200, "text/html", "<html>维护中</html>".getBytes(StandardCharsets.UTF_8)));
        try {
            TuringCloud.start();
            Context app = RuntimeEnvironment.getApplication();
            List<SpeechAiManager> managers = new ArrayList<>();
            // Two managers with different licenses share one callback, so failed collects the
            // reports of both.
            for (String license : new String[]{LICENSE, "JLTEST0002"}) {
                AsrAction asrAction = new BaiduAsrActionImpl();
                asrAction.setParams(BaiduAsrConfig.createDefaultConfig());
                managers.add(new SpeechAiManager(app, new SpeechAiFactory(app, asrAction, license), license));
                managers.get(managers.size() - 1).registerMQTTCallbcak(callbcak);
            }
            // After two reports arrive, one more idle of the main looper lets any extra report
            // land before the check.
            await(() -> failed.size() >= 2, 15000);
            ShadowLooper.idleMainLooper();
            List<Integer> codes = new ArrayList<>(failed);
            Collections.sort(codes);
            // Sorting removes the arrival order. Equality with exactly [-1, 40001] requires two
            // reports in all, one of each code, so a repeated report fails the test.
            assertEquals(Arrays.asList(-1, 40001), codes);
            for (SpeechAiManager other : managers) {
                other.release();
            }
        } finally {
            TuringIot.serve();
        }
    }

    /**
     * The count is taken before speaking: with before = 2, the answer is results().get(2) once a
     * third result exists.
     */
    private SpeechAiResult ask(String phrase) {
        int before = results().size();
        say(phrase);
        await(() -> results().size() > before, 10000);
        return results().get(before);
    }

    /** The speaker says {@code phrase}: PCM with speech then trailing silence goes to the recogniser. */
    private void say(String phrase) {
        // The phrase travels in the standin.asr.phrase system property, which tearDown clears.
        System.setProperty("standin.asr.phrase", phrase);
        manager.startAsr("stream");
        // 41600 bytes is 1.3 s of 16 kHz 16-bit mono PCM. The loop fills the first 8000 samples
        // (0.5 s, 16000 bytes) with a 300 Hz tone at amplitude 8000, and the remaining 25600 bytes
        // stay zero as 0.8 s of silence.
        ByteBuffer pcm = ByteBuffer.allocate(16000 * 2 * 13 / 10).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8000; i++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 300 * i / 16000)));
        }
        manager.writeData(pcm.array());
        // One second of looper time lets the main-thread steps of recognition run before the
        // caller starts waiting.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private List<SpeechAiResult> results() {
        List<SpeechAiResult> results = new ArrayList<>();
        for (Object[] event : events) {
            if (event[0].equals("onSpeechAiResult")) {
                results.add((SpeechAiResult) event[1]);
            }
        }
        return results;
    }

    /**
     * The name and every argument must match by equals, so a recorded Integer 8233 matches an
     * autoboxed 8233.
     */
    private boolean recorded(Object... call) {
        for (Object[] event : events) {
            if (Arrays.equals(event, call)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole body. An
     * empty body makes next() throw NoSuchElementException.
     */
    private static String get(String url) throws IOException {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * Polls every 10 ms until done holds, idling the main looper each round so that posted
     * callbacks run. The assertion fails the test once timeoutMs has passed.
     */
    private static void await(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
