/*
 * Serves two phone tracks through a content provider registered under the MediaStore authority,
 * then opens the "我的" tab. It checks that the list shows the tracks, that a tap plays the track on
 * the phone player and marks its row, and that the state icon collects a track. The order matters:
 * the host media players are installed and the provider is created before the speaker and home
 * come up, so the first query of the tab already reaches Media. After a disconnect, reflection
 * checks that the player's local music loader keeps no observer belonging to the fragment.
 */
package com.jieli.aimate.music.local;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.music.MusicTab;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import host.AppStart;
import host.MediaPlayers;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LocalMusicFragmentTest {
    /**
     * Each row is id, title, artist, file path and duration in ms. MatrixCursor.addRow needs
     * exactly one value per column, so the app's projection must name five columns, in this order.
     */
    private static final Object[][] TRACKS = {
            {1L, "晴天", "周杰伦", "/sdcard/Music/qingtian.mp3", 269000},
            {2L, "小幸运", "田馥甄", "/sdcard/Music/xiaoxingyun.mp3", 265000},
    };
    /**
     * Assigned by the test through bringUp and stopped after it.
     */
    private Speaker speaker;

    /** The phone's media library: the audio rows of the MediaStore. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are named by whatever projection the caller passes.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] track : TRACKS) cursor.addRow(track);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void phoneTracksListedPlayedMarkedAndCollected() throws Exception {
        MediaPlayers.install();
        ProviderInfo media = new ProviderInfo();
        // Registering under MediaStore.AUTHORITY routes content resolver queries on MediaStore
        // audio URIs to Media.
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Media.class).create(media);
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.launchToHome();
        MusicTab.open(home, "我的");
        RecyclerView list = home.findViewById(R.id.local_music_rc);
        // The list has one attached row per track, in the same order as TRACKS.
        assertEquals(2, list.getChildCount());
        assertEquals("小幸运", title(list.getChildAt(1)).getText().toString());

        // After the tap the speaker switches to mode 0, and the test waits up to 3 s for
        // PlayControlImpl to report mode 0.
        list.getChildAt(1).performClick();
        speaker.changeMode(0); // the phone's stream turns the speaker to its Bluetooth mode
        Speaker.await(() -> PlayControlImpl.getInstance().getMode() == 0, 3000);
        JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals("小幸运", player.getCurrentMusicName());
        // The last data source handed to the host media players is the tapped track's path.
        assertEquals("/sdcard/Music/xiaoxingyun.mp3", MediaPlayers.sources().get(MediaPlayers.sources().size() - 1));
        // Only the playing row has its title selected.
        assertTrue(title(list.getChildAt(1)).isSelected());
        assertFalse(title(list.getChildAt(0)).isSelected());

        // The state icon on the first row collects "晴天", and the phone list marks that track as
        // collected.
        list.getChildAt(0).findViewById(R.id.music_state_iv).performClick();
        assertEquals("晴天", player.findCollectedMusic(10).get(0).getTitle());
        assertTrue(player.getPhoneMusicList().get(0).isCollect());

        // the speaker disconnects and the home drops its music pages: the player keeps no list listener of theirs
        BluetoothClient.getInstance().disconnectDevice();
        ViewPager pages = home.findViewById(R.id.main_viewpager);
        // Waits up to 5 s for the home pager to drop to a single page.
        assertTrue(Speaker.await(() -> pages.getAdapter().getCount() == 1, 5000));
        // Reads the player's private loader and its observer list; an observer declared inside
        // LocalMusicFragment has that class as its enclosing class, while a top-level class has
        // none and passes.
        Object loader = field(player, JL_MediaPlayer.class, "mLocalMusicLoader");
        for (Object observer : (List<?>) field(loader, loader.getClass(), "mObservers")) {
            assertNotEquals(LocalMusicFragment.class, observer.getClass().getEnclosingClass());
        }
    }

    /**
     * Only fields declared on type itself are found, not inherited ones; owner is the instance
     * whose value is read.
     */
    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static TextView title(View row) {
        return row.findViewById(R.id.tv_music_name);
    }
}
