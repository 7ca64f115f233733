/*
 * Exercises the voice assistant end to end under Robolectric. Voice.say holds the simulated
 * speaker's voice key while a phrase is set. Each test then waits with Voice.until for one of
 * three results: the commands the app sent the speaker, the phone player's state, or the
 * conversation log. The tests cover the default engine and platform 1, the engine chosen in the
 * app's settings and rebuilt on return from them, and a platform 2 speaker that gets no engine.
 * They also cover a reminder spoken when due, and failures that are spoken or logged. The teardown
 * clears the phrase property, finishes the activities and stops the speaker that each test brings
 * up.
 */
package com.jieli.aimate.ai;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;

import com.jieli.JLTuringAi.utils.TimeFormat;
import com.jieli.aimate.R;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.launcher.WelcomeActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.aimate.utils.ParamSettings;
import com.jieli.aimate.utils.RecordUtil;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jl_phone.JL_PhoneTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppStart;
import host.Loopback;
import host.MediaPlayers;
import host.speaker.Frames;
import host.speaker.Speaker;
import host.turing.TuringTts;

import static com.jieli.aimate.ai.Voice.logged;
import static com.jieli.aimate.ai.Voice.say;
import static com.jieli.aimate.ai.Voice.sent;
import static com.jieli.aimate.ai.Voice.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class VoiceAssistantTest {
    /**
     * One application for every step, since permissions and started activities are set and read on
     * its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Speaker speaker;

    @After
    public void tearDown() throws Exception {
        System.clearProperty(Voice.PHRASE);
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void turingRequestsAreAnsweredAndActedOnBySpeakerAndPhone() {
        speaker = AppStart.bringUp(app);
        // Registers JL_PhoneTest.Contacts under the contacts authority, so the call request at the
        // end finds a number to send.
        Robolectric.setupContentProvider(JL_PhoneTest.Contacts.class, ContactsContract.AUTHORITY);
        // the contacts are read with their calls: the start asks for the call log too
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        // With the call log denied, the welcome screen must ask for exactly that permission, which
        // the next lines check.
        ActivityController<WelcomeActivity> welcome = AppStart.launch(new Intent(app, WelcomeActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(welcome.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CALL_LOG), Arrays.asList(request.requestedPermissions));
        // Consumes whatever the welcome screen started before the grant, so follow below sees the
        // activity started after it.
        shadowOf(welcome.get()).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // The grant is set on the shadow first, then reported to the screen as the system would;
        // pause and resume then let it carry on.
        welcome.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        welcome.pause().resume();
        AppStart.idle();
        // The connect path is walked by hand: the root's Bluetooth button, then the first found
        // device, in place of Voice.home.
        Activity root = AppStart.follow(welcome.get());
        root.findViewById(R.id.bluetooth).performClick();
        Activity connect = AppStart.follow(root);
        AppStart.tapFirstDevice(connect);
        AppStart.follow(connect);
        // One second of queued main-looper work runs before frames are paced at 16 ms by
        // displayFrames.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Voice.displayFrames();

        // the speaker plays its own music (mode 1): the controls go to it
        say(speaker, "暂停");
        // say clears the command list first, so sent only sees this phrase's commands: pause needs
        // 19 and 17 with 5, then next, previous and resume need 17 with 3, 2 and 4.
        until(() -> sent(speaker, 19) && sent(speaker, 17, (byte) 5));
        say(speaker, "下一首");
        until(() -> sent(speaker, 17, (byte) 3));
        say(speaker, "上一首");
        until(() -> sent(speaker, 17, (byte) 2));
        say(speaker, "继续播放");
        until(() -> sent(speaker, 17, (byte) 4));
        say(speaker, "把声音调大一点");
        // the music that played before the request plays on after the reply
        until(() -> speaker.volume == 22 && sent(speaker, 17, (byte) 4) && speaker.playing);
        say(speaker, "小声点");
        // The quieter request must bring the volume from 22 down to 16.
        until(() -> speaker.volume == 16);

        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        say(speaker, "播放周杰伦的歌");
        // In mode 1 the requested artist still plays on the phone's player, not the speaker.
        until(() -> player.isPlaying() && "周杰伦".equals(player.getCurrentPlayMusic().getArtist()));
        say(speaker, "小狗怎么叫");
        // The answer sound is matched by the address handed to a media player.
        until(() -> MediaPlayers.sources().contains("http://api.turingos.cn/turingos/media/401.wav"));
        say(speaker, "给张三打电话");
        // The contact's number goes to the speaker as ASCII bytes in command 18.
        until(() -> sent(speaker, 18, "138 0000 0001".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void deepbrainRequestsAreAnsweredAndActedOnByPhoneAndSpeaker() throws Exception {
        Speaker.Options options = new Speaker.Options();
        options.platform = 1;
        speaker = AppStart.bringUp(app, options);
        // Installed before the home opens, so the later open-app request can find the label.
        ComponentName chat = installApp("微信");
        Voice.home();
        // the speaker in Bluetooth mode (0): the controls go to the phone's player
        speaker.changeMode(0);
        // No control is spoken until the app has taken mode 0 from the speaker.
        until(() -> PlayControlImpl.getInstance().getMode() == 0);

        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        say(speaker, "播放邓丽君的歌");
        // Both the track and the log line must appear: the request is acted on and answered.
        until(() -> player.isPlaying() && "月亮代表我的心".equals(player.getCurrentPlayMusic().getTitle())
                && logged("好的，为你播放邓丽君的月亮代表我的心"));
        say(speaker, "下一首");
        until(() -> player.isPlaying() && "甜蜜蜜".equals(player.getCurrentPlayMusic().getTitle()));
        say(speaker, "上一首");
        until(() -> player.isPlaying() && "月亮代表我的心".equals(player.getCurrentPlayMusic().getTitle()));
        say(speaker, "暂停");
        until(() -> logged("好的，已暂停"));
        // Two seconds of main-looper work run after the reply is logged, so the pause has taken
        // effect before isPlaying is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        say(speaker, "继续播放");
        until(player::isPlaying);

        say(speaker, "把音量调到五十");
        until(() -> speaker.volume == 15);
        say(speaker, "静音");
        until(() -> speaker.volume == 0);
        say(speaker, "打开微信");
        // Each poll consumes one started activity; any other activity is dropped, and the check
        // passes once the installed one comes up.
        until(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && chat.equals(started.getComponent());
        });
    }

    @Test
    public void engineSettingsPickTheEngineAndARebuiltEngineTakesTheVoiceWayAfresh() throws Exception {
        speaker = AppStart.bringUp(app);
        // App parameters on with NLP platform 1 make the home build DeepbrainSpeechAiHandler
        // although the speaker has default options.
        ParamSettings.getInstance().setEnableAppParam(true);
        ParamSettings.getInstance().setNlpPlatform(1);
        MainActivity home = Voice.home();
        assertTrue(AiManager.getInstance().getSpeechAiHandler() instanceof DeepbrainSpeechAiHandler);

        say(speaker, "你好");
        // After a phrase the recogniser's vad reads "touch"; after the rebuild it reads "dnn"
        // until the next phrase.
        assertEquals("touch", vad());
        // back from the engine settings: the engine is built again
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.param, 0);
        // Returning from the settings with RESULT_CANCELED is enough to rebuild the engine.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("dnn", vad());
        say(speaker, "你好");
        assertEquals("touch", vad());
    }

    @Test
    public void speakerOfAnotherPlatformGetsNoEngineAndItsVoiceKeyIsRefused() {
        Speaker.Options options = new Speaker.Options();
        options.platform = 2;
        speaker = AppStart.bringUp(app, options);
        Voice.home();
        // The returned thread holds the key; the test waits for it to end, then idles the main
        // looper before reading the handler.
        Thread key = speaker.pressVoiceKey("你好");
        until(() -> !key.isAlive());
        AppStart.idle();
        assertNull(AiManager.getInstance().getSpeechAiHandler());
        assertTrue(BluetoothClient.getInstance().isConnected());
        // the speaker is answered, with a failure
        until(() -> speaker.countReplies(4) == 1 && speaker.countReplies(5) == 1);
        for (Frames.Frame reply : speaker.replies) {
            if (reply.opCode == 4 || reply.opCode == 5) assertEquals(1, reply.status);
        }
    }

    @Test
    public void reminderIsSpokenAtItsTime() {
        speaker = AppStart.bringUp(app);
        Voice.home();
        // The record and command 19 come first, and the reminder text must not be logged yet.
        say(speaker, "3秒后提醒我");
        until(() -> logged("小灵已为你记录日程") && sent(speaker, 19));
        assertFalse(logged("小灵提醒你"));
        // Cleared so the last sent check only sees a command 19 sent with the reminder.
        speaker.commands.clear();
        until(() -> logged("小灵提醒你,该闹钟时间到了"));
        // The reminder may not come before the time the alarm record stated, as parsed by
        // alarmTime.
        assertTrue(Calendar.getInstance().getTimeInMillis() >= alarmTime());
        until(() -> sent(speaker, 19));
    }

    @Test
    public void failuresAreSpokenOrLogged() throws Exception {
        speaker = AppStart.bringUp(app);
        Voice.home();
        // A null phrase clears the property, so the recogniser hears words it can't make out and
        // the apology must be logged.
        say(speaker, null);
        until(() -> logged("对不起，小灵听不清楚你说什么") && sent(speaker, 19));

        // The TTS path on port 80 answers 502 with HTML, so speaking the reply fails and "语音播放失败"
        // must be logged.
        Loopback.serve(80, "/speech/v2/tts", exchange -> Loopback.reply(exchange, 502, "text/html", "<html>502</html>".getBytes()));
        try {
            say(speaker, "你好");
            until(() -> logged("语音播放失败"));
        } finally {
            // Runs even if the wait fails, so the next test gets the normal TTS answer back
            // instead of the 502.
            TuringTts.serve();
        }
    }

    /** The time the Turing alarm skill said it stored. */
    private static long alarmTime() {
        // Scans the 15 newest records for "闹钟时间：" followed by two tokens split by one space,
        // parsed with the yyyyMMddHHmmss format; the first match wins and no match fails the test.
        for (SpeechRecord record : RecordUtil.getInstance().getRecordList(Long.MAX_VALUE, 15)) {
            Matcher at = Pattern.compile("闹钟时间：(\\S+ \\S+)").matcher(String.valueOf(record.getText()));
            if (at.find()) {
                return TimeFormat.getDateMillTime(at.group(1), TimeFormat.yyyyMMddHHmmss);
            }
        }
        throw new AssertionError("no alarm stored");
    }

    /** The voice detection the recogniser's next session runs with. */
    private static Object vad() throws ReflectiveOperationException {
        // Reads AiManager's private asrAction by reflection and returns its "vad" parameter.
        Field asr = AiManager.class.getDeclaredField("asrAction");
        asr.setAccessible(true);
        return ((AsrAction) asr.get(AiManager.getInstance())).getParams().getParam("vad");
    }

    /** A launcher app on the phone with this label. */
    private ComponentName installApp(String label) throws Exception {
        // Registers an activity with the given label and a MAIN/LAUNCHER filter on the package
        // manager shadow, so launcher queries list it; the component returned is what the open-app
        // request must start.
        ComponentName main = new ComponentName("com.example.chat", "com.example.chat.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ActivityInfo activity = packages.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        return main;
    }
}
