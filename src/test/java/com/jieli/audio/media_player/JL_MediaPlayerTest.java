/*
 * Tests JL_MediaPlayer as the app gets it: bound through JL_MediaPlayerService, with every track
 * reporting DURATION through ShadowMediaPlayer, so idling the main looper by DURATION or more runs
 * a track to its end. Each test calls bind, which clears the player's static instance and binds a
 * new service, so no player state carries between tests. The first test covers next and previous,
 * seeking, the loop and sequence modes, and the play history. The second plays an m3u8 playlist
 * served on loopback and then a local track chosen while the playlist plays.
 */
package com.jieli.audio.media_player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Loopback;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JL_MediaPlayerTest {
    /**
     * Every track lasts 200000 ms, so a progress of 50 means 100000 ms.
     */
    private static final int DURATION = 200000;

    private static Music music(long id, String title) {
        Music music = new Music();
        music.setId(id);
        music.setTitle(title);
        music.setUrl("/sdcard/Music/" + title + ".mp3");
        return music;
    }

    private static String current(JL_MediaPlayer player) {
        // Idling first runs the prepare and start callbacks the player has posted; a stopped track
        // is reported with the "paused " prefix.
        ShadowLooper.idleMainLooper();
        return player.isPlaying() ? player.getCurrentMusicName() : "paused " + player.getCurrentMusicName();
    }

    /** The player the service holds, bound as the app binds it. */
    private static JL_MediaPlayer bind() throws Exception {
        // Every data source reports DURATION with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
            }
        });
        // The held instance is static, so it is set to null to make instantiate build a new
        // player.
        Field held = JL_MediaPlayer.class.getDeclaredField("mJLMusicPlayer");
        held.setAccessible(true);
        held.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, JL_MediaPlayerService.class);
        // The service's binder is registered for the intent, so the app's bindService connects to
        // this service.
        JL_MediaPlayerService service = Robolectric.buildService(JL_MediaPlayerService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, JL_MediaPlayerService.class), service.onBind(intent));
        final List<JL_MediaPlayer> bound = new ArrayList<>();
        JL_MediaPlayer.instantiate(app, new JL_MediaPlayer.OnMusicPlayerInstListener() {
            @Override
            public void onInstantiated(JL_MediaPlayer jlMusicPlayer) {
                bound.add(jlMusicPlayer);
            }
        });
        // Idling delivers the service connection; if onInstantiated never ran, bound.get(0)
        // throws.
        ShadowLooper.idleMainLooper();
        assertNotNull(bound.get(0));
        return bound.get(0);
    }

    @Test
    public void playsAListWithNextPrevModesAndSeek() throws Exception {
        JL_MediaPlayer player = bind();

        List<Music> list = new ArrayList<>();
        list.add(music(1, "a"));
        list.add(music(2, "b"));
        list.add(music(3, "c"));
        player.setData(list);
        assertTrue(player.play());
        assertEquals("a", current(player));
        player.playNext();
        assertEquals("b", current(player));
        // From "b", the first previous gives "a" and the second wraps to the last track, "c".
        player.playPrev();
        player.playPrev();
        assertEquals("c", current(player));

        player.setPlayProgress(50);
        ShadowLooper.idleMainLooper();
        assertEquals(DURATION / 2, player.getCurrentPosition());

        // ALL_LOOP wraps at the end of the list
        ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
        assertEquals("a", current(player));

        // ONE_LOOP replays "a" after it ends.
        player.setPlayMode(JL_PlayMode.ONE_LOOP);
        ShadowLooper.idleMainLooper(DURATION + 1, TimeUnit.MILLISECONDS);
        assertEquals("a", current(player));

        // In SEQUENCE the last track ends without a next one, so playback stops and the index
        // stays at 2.
        player.setPlayMode(JL_PlayMode.SEQUENCE);
        player.play(2);
        ShadowLooper.idleMainLooper(DURATION + 1, TimeUnit.MILLISECONDS);
        assertFalse(player.isPlaying());
        assertEquals(2, player.getCurrentMusicIndex());

        // The mode after SEQUENCE is ALL_LOOP, and the history holds the three tracks played.
        player.setNextPlayMode();
        assertEquals(JL_PlayMode.ALL_LOOP, player.getCurrentPlayMode());
        assertEquals(3, player.findHistoryMusic(10).size());
    }

    @Test
    public void playsAnM3u8PlaylistAndMovesOnFromALocalTrackPlayedDuringIt() throws Exception {
        // a playlist hosted as a static file: GET only
        Loopback.serve(28130, "/radio.m3u8", exchange -> {
            boolean get = "GET".equals(exchange.getRequestMethod());
            Loopback.reply(exchange, get ? 200 : 405, "audio/x-mpegurl", get ? "#EXTM3U\nseg1.mp3\nseg2.mp3\n".getBytes() : new byte[0]);
        });
        JL_MediaPlayer player = bind();
        Music radio = music(1, "radio");
        radio.setUrl("http://127.0.0.1:28130/radio.m3u8");
        radio.setLocal(1);
        List<Music> list = new ArrayList<>();
        list.add(radio);
        list.add(music(2, "b"));
        player.setData(list);
        assertTrue(player.play());
        // Playback starts only after the playlist has been fetched over HTTP, so the test waits up
        // to 5 s.
        assertTrue(Speaker.await(player::isPlaying, 5000));
        assertEquals("radio", player.getCurrentMusicName());

        // a local track chosen while the playlist's first segment plays: at its end the list moves on
        player.play(1);
        assertEquals("b", current(player));
        ShadowLooper.idleMainLooper(DURATION + 1, TimeUnit.MILLISECONDS);
        assertEquals("radio", player.getCurrentMusicName());
    }
}
