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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JL_MediaPlayerTest {
    private static final int DURATION = 200000;

    private static Music music(long id, String title) {
        Music music = new Music();
        music.setId(id);
        music.setTitle(title);
        music.setUrl("/sdcard/Music/" + title + ".mp3");
        return music;
    }

    private static String current(JL_MediaPlayer player) {
        ShadowLooper.idleMainLooper();
        return player.isPlaying() ? player.getCurrentMusicName() : "paused " + player.getCurrentMusicName();
    }

    @Test
    public void playsAListWithNextPrevModesAndSeek() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, JL_MediaPlayerService.class);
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
        ShadowLooper.idleMainLooper();
        JL_MediaPlayer player = bound.get(0);
        assertNotNull(player);

        List<Music> list = new ArrayList<>();
        list.add(music(1, "a"));
        list.add(music(2, "b"));
        list.add(music(3, "c"));
        player.setData(list);
        assertTrue(player.play());
        assertEquals("a", current(player));
        player.playNext();
        assertEquals("b", current(player));
        player.playPrev();
        player.playPrev();
        assertEquals("c", current(player));

        player.setPlayProgress(50);
        ShadowLooper.idleMainLooper();
        assertEquals(DURATION / 2, player.getCurrentPosition());

        // ALL_LOOP wraps at the end of the list
        ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
        assertEquals("a", current(player));

        player.setPlayMode(JL_PlayMode.ONE_LOOP);
        ShadowLooper.idleMainLooper(DURATION + 1, TimeUnit.MILLISECONDS);
        assertEquals("a", current(player));

        player.setPlayMode(JL_PlayMode.SEQUENCE);
        player.play(2);
        ShadowLooper.idleMainLooper(DURATION + 1, TimeUnit.MILLISECONDS);
        assertFalse(player.isPlaying());
        assertEquals(2, player.getCurrentMusicIndex());

        player.setNextPlayMode();
        assertEquals(JL_PlayMode.ALL_LOOP, player.getCurrentPlayMode());
        assertEquals(3, player.findHistoryMusic(10).size());
    }
}
