/*
 * Checks that music pushed from the cloud plays on the phone's player. With the speaker's default
 * options, a push through TuringIot for the speaker's licence must start track 102. A local pause,
 * a local play, and the spoken next and previous must each be reported back as a status string.
 * With platform 1, a list pushed through MPushStandIn must start playing once the app has bound to
 * it. Waits go through Voice.until, up to 20 s per condition. The teardown clears the phrase
 * property that Voice.say sets, so it cannot reach the next test.
 */
package com.jieli.aimate.ai;

import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import host.AppStart;
import host.ai.MPushStandIn;
import host.speaker.Speaker;
import host.turing.TuringIot;

import static com.jieli.aimate.ai.Voice.say;
import static com.jieli.aimate.ai.Voice.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MusicPushTest {
    private Speaker speaker;

    @After
    public void tearDown() throws Exception {
        System.clearProperty(Voice.PHRASE);
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void turingPushIsPlayedAndItsPlayPauseNextPrevReportedBack() throws Exception {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        Voice.home();
        // the speaker's licence is the Turing device id
        String device = speaker.options.license;
        // The push is sent only once the app's MQTT client has a topic, so it cannot go out before
        // anything listens.
        until(MusicPushTest::subscribed);
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();

        TuringIot.push(device, 102, true);
        until(() -> player.isPlaying() && player.getCurrentPlayMusic().getId() == 102);
        assertEquals(2, player.getCurrentPlayMusic().getLocal());
        player.pause();
        // A status is the track id and its state, e.g. "102 pause" after the local pause and "102
        // play" after play.
        until(() -> "102 pause".equals(TuringIot.status(device)));
        player.play();
        until(() -> "102 play".equals(TuringIot.status(device)));
        // Said through the speaker's voice key: "下一首" must play and report track 103, and "上一首"
        // must bring back 102.
        say(speaker, "下一首");
        until(() -> player.isPlaying() && player.getCurrentPlayMusic().getId() == 103 && "103 play".equals(TuringIot.status(device)));
        say(speaker, "上一首");
        until(() -> player.isPlaying() && player.getCurrentPlayMusic().getId() == 102 && "102 play".equals(TuringIot.status(device)));
    }

    @Test
    public void deepbrainPushedListIsPlayed() {
        Speaker.Options options = new Speaker.Options();
        options.platform = 1;
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication(), options);
        // Bind count taken before the home opens; waiting for it to grow makes sure the list below
        // is pushed to a bound app.
        int binds = MPushStandIn.binds();
        Voice.home();
        until(() -> MPushStandIn.binds() > binds);
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();

        // A positive return is required before waiting for "小星星" to play.
        assertTrue(MPushStandIn.pushPlayList("儿歌") > 0);
        until(() -> player.isPlaying() && "小星星".equals(player.getCurrentPlayMusic().getTitle()));
    }

    /** Whether the app's MQTT client has subscribed to its push topic. */
    private static boolean subscribed() {
        // Reads the static mMQTTManager and its mTopic by reflection; a non-null topic counts as
        // subscribed, and a missing class or field becomes an IllegalStateException instead of a
        // false.
        try {
            Class<?> mqtt = Class.forName("com.jieli.JLTuringAi.iot.TuringMQTTManager");
            Field instance = mqtt.getDeclaredField("mMQTTManager");
            Field topic = mqtt.getDeclaredField("mTopic");
            instance.setAccessible(true);
            topic.setAccessible(true);
            return topic.get(instance.get(null)) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
