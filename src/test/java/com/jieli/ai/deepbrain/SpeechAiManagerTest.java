/*
 * Robolectric tests of the Deepbrain SpeechAiManager, taking recognition or typed text through the
 * ask service to instructions, speech and pushed play lists. setUp waits for the push bind made
 * during construction. A proxy listener records each callback as {name, first argument, second
 * argument or null}. Each record is checked to come from the main looper thread, and tearDown
 * fails the test otherwise. Tests read the records with find and wait with await, which idles the
 * main looper between polls.
 */
package com.jieli.ai.deepbrain;

import android.app.Application;
import android.os.Looper;

import com.jieli.ai.deepbrain.mpush.jieli.MPushCallback;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrConfig;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsActionImpl;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.Loopback;
import host.ai.DeepbrainServices;
import host.ai.MPushStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Deepbrain engine as AiManager builds it: streamed PCM → recogniser stand-in → ask stand-in → instruction.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechAiManagerTest {
    private static final String PHRASE = "standin.asr.phrase";
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Set as soon as any listener call runs off the main looper thread, and never cleared.
     */
    private boolean offMainThread;
    private SpeechAiManager manager;

    @Before
    public void setUp() throws Exception {
        DeepbrainServices.start();
        // The bind count is taken before construction, so the wait below sees this manager's own
        // bind.
        int binds = MPushStandIn.binds();
        // as AiManager.initDeepbrainSpeechAiManager builds it
        AsrAction asrAction = new BaiduAsrActionImpl();
        asrAction.setParams(BaiduAsrConfig.createDefaultConfig());
        Application app = RuntimeEnvironment.getApplication();
        manager = new SpeechAiManager(app, "JL0001", "JL0001", new SpeechAiFactory(app, asrAction, new BaiduTtsActionImpl()));
        manager.registerSpeechAiListener((SpeechAiListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SpeechAiListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        // equals is identity; the other Object methods are invoked on the test
                        // instance itself.
                        return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                    }
                    offMainThread |= Looper.myLooper() != Looper.getMainLooper();
                    // Only the first two arguments are kept, and the second is null for
                    // one-argument callbacks, which find relies on.
                    calls.add(new Object[]{method.getName(), args[0], args.length > 1 ? args[1] : null});
                    return null;
                }));
        // the device bind, the server directory and the push client's bind run at construction
        await(() -> MPushStandIn.binds() > binds);
    }

    @After
    public void tearDown() {
        System.clearProperty(PHRASE);
        manager.release();
        // Checked after release, so callbacks delivered during the release count too.
        assertEquals("listener called off the main thread", false, offMainThread);
    }

    @Test
    public void spokenRequestBecomesPlayListInstructionAndIsSpokenUnderItsId() throws Exception {
        System.setProperty(PHRASE, "播放邓丽君的歌");
        manager.startAsr("stream");
        manager.writeData(toneThenSilence());
        SpeechAiResult result = (SpeechAiResult) await(() -> find("onSpeechAiResult", null));

        assertEquals("播放邓丽君的歌", find("onAsrResult", String.class));
        assertTrue(find("changeAsrStatus", 6) != null);
        assertEquals(26, result.getInstruction().getCode());
        List<JL_Music> musics = (List<JL_Music>) result.getObject();
        assertEquals(Arrays.asList("月亮代表我的心", "甜蜜蜜"), Arrays.asList(musics.get(0).getTitle(), musics.get(1).getTitle()));
        assertTrue(musics.get(0).getUrl().startsWith("http://api.deepbrain.ai:8383/media/"));

        manager.speak(result.getMessage(), "7");
        // Once status 8234 arrives, the 8233 record's second argument must be the id "7".
        await(() -> find("onSpeechStatus", 8234));
        assertEquals("7", find("onSpeechStatus", 8233));
    }

    @Test
    public void skillRepliesTurnIntoTheirInstructions() throws Exception {
        // Each row holds a phrase, its expected instruction code, and text that must appear in the
        // object or the message.
        String[][] cases = {{"把音量调到五十", "90", "50"}, {"暂停", "4", "好的"}, {"今天天气怎么样", "58", "珠海"},
                {"给我讲个故事", "45", "小红帽"}, {"你好", "56", "你好"}};
        for (String[] c : cases) {
            // Clearing the records makes find see only this phrase's result.
            calls.clear();
            manager.requestNlp(c[0]);
            SpeechAiResult result = (SpeechAiResult) await(() -> find("onSpeechAiResult", null));
            assertEquals(c[0], Integer.parseInt(c[1]), result.getInstruction().getCode());
            // For an album, the first track's title is checked. Otherwise the instruction's object
            // is used and joined to the message, where a missing object prints as "null".
            Object object = result.getObject() instanceof JL_Album
                    ? ((JL_Album) result.getObject()).getMusicList().get(0).getTitle() : result.getInstruction().getObject();
            assertTrue(c[0], (object + result.getMessage()).contains(c[2]));
        }
    }

    @Test
    public void askAndRecognitionErrorsComeBackAsErrorsToSpeak() throws Exception {
        char[] tooLong = new char[101];
        Arrays.fill(tooLong, '啊');
        // A 101-character text must come back as onAsrFinishError with 60982 and the message
        // 语义解析失败.
        manager.requestNlp(new String(tooLong));
        AISpeechError error = (AISpeechError) await(() -> find("onAsrFinishError", null));
        assertEquals(60982, error.getErrorCode());
        assertEquals("语义解析失败", error.getErrorMessage());

        // a proxy's HTML page instead of the service's JSON
        calls.clear();
        // An HTML page on the ask path must give the same error code, and
        // DeepbrainServices.start() runs in finally even if that check fails.
        Loopback.serve(DeepbrainServices.ASK_PORT, "/deep-brain-api/ask",
                exchange -> Loopback.reply(exchange, 200, "text/html", "<html>gateway</html>".getBytes()));
        try {
            manager.requestNlp("你好");
            assertEquals(60982, ((AISpeechError) await(() -> find("onAsrFinishError", null))).getErrorCode());
        } finally {
            DeepbrainServices.start();
        }

        // speech heard, but the recogniser matched nothing
        calls.clear();
        // PHRASE is unset here because tearDown clears it after each test.
        manager.startAsr("stream");
        manager.writeData(toneThenSilence());
        assertEquals(7, ((AISpeechError) await(() -> find("onAsrFinishError", null))).getErrorCode());
    }

    @Test
    public void pushedPlayListReachesTheCallback() throws Exception {
        List<List<JL_Music>> pushed = new ArrayList<>();
        manager.registerMPushCallback(new MPushCallback() {
            @Override
            public void onMusicPush(List<JL_Music> musicList) {
                pushed.add(musicList);
            }
        });
        // pushPlayList must return a positive number before the callback is awaited.
        assertTrue(MPushStandIn.pushPlayList("儿歌") > 0);
        List<JL_Music> list = await(() -> pushed.isEmpty() ? null : pushed.get(0));
        assertEquals(Arrays.asList("小星星", "两只老虎"), Arrays.asList(list.get(0).getTitle(), list.get(1).getTitle()));
    }

    @Test
    public void cancelledRecognitionNeverStarts() throws Exception {
        System.setProperty(PHRASE, "暂停");
        // cancelAsr comes before any audio is written, so the PCM must not start recognition.
        manager.startAsr("stream");
        manager.cancelAsr();
        manager.writeData(toneThenSilence());
        // 3 s of looper time plus 1.5 s of real time give both main-thread and background work the
        // chance to report a start before the check.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, find("changeAsrStatus", 1));
    }

    /** 1 s of a 300 Hz tone, then 1 s of silence: 16 kHz mono 16-bit PCM. */
    private static byte[] toneThenSilence() {
        // 64000 bytes in all: the 16000 tone samples fill the first 32000 and the last 32000 stay
        // zero. Each sample is stored low byte first, so v = 6000 (0x1770) becomes 0x70, 0x17.
        byte[] pcm = new byte[16000 * 2 * 2];
        for (int i = 0; i < 16000; i++) {
            int v = (int) (6000 * Math.sin(2 * Math.PI * 300 * i / 16000));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    /** The second argument of the first call of {@code name} whose first argument is {@code first} (or whose type it is). */
    private Object find(String name, Object first) {
        // Scanning a copy keeps records added during the scan from disturbing it.
        for (Object[] call : new ArrayList<>(calls)) {
            if (!call[0].equals(name)) {
                continue;
            }
            if (first == null) {
                return call[1];
            }
            if (first instanceof Class ? ((Class<?>) first).isInstance(call[1]) : first.equals(call[1])) {
                // The record {"onSpeechStatus", 8233, "7"} with first = 8233 gives "7". With a
                // Class, the matching first argument itself is returned, and a record with no
                // second argument returns its first.
                return first instanceof Class ? call[1] : call[2] == null ? call[1] : call[2];
            }
        }
        return null;
    }

    /** Runs the main looper until {@code value} gives non-null (the services answer on their own threads). */
    private static <T> T await(Callable<T> value) throws Exception {
        // At most 400 rounds, each idling 50 ms of looper time and sleeping 10 ms, which is about
        // 20 s of looper time before it throws. A Boolean result counts only when it is true.
        for (int i = 0; i < 400; i++) {
            T result = value.call();
            if (result instanceof Boolean ? (Boolean) result : result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
