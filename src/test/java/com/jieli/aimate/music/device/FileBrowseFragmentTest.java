/*
 * Drives the "设备" tab of the home screen against a host Speaker. It checks that the tab lists the
 * device entries, that the card's folders open and page their files in, that a file plays on the
 * speaker, and that clearing the cache and choosing line-in both take effect. The names and row
 * helpers only see rows the RecyclerView has attached, so each click that changes a list is
 * followed by AppStart.layout before the next lookup. The second test checks that a card opened
 * while a line-in switch is still pending stays open.
 */
package com.jieli.aimate.music.device;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.music.MusicTab;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.SDCardBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FileBrowseFragmentTest {
    /**
     * Assigned by each test through bringUp and stopped after every test.
     */
    private Speaker speaker;

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void cardsListedFolderPagedFilePlayedOnTheSpeakerCacheClearedAndLineIn() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.launchToHome();
        MusicTab.open(home, "设备");
        // The format line is the fixed prefix "支持格式：" followed by the speaker's formats field,
        // exactly as given.
        assertEquals("支持格式：" + speaker.formats, ((TextView) home.findViewById(R.id.tv_support_format)).getText().toString());
        // The device list must show these three rows in this order.
        assertEquals(Arrays.asList("SD卡", "线路输入", "清除缓存"), names(home, R.id.rc_device_list, R.id.tv_sdcard_list_name));

        // Opening the card lists its root, which holds one folder and one file.
        row(home, R.id.rc_device_list, R.id.tv_sdcard_list_name, "SD卡").performClick();
        AppStart.layout(home);
        assertEquals(Arrays.asList("音乐", "故事.mp3"), names(home, R.id.rc_file_list, R.id.tv_file_name));
        row(home, R.id.rc_file_list, R.id.tv_file_name, "音乐").performClick();
        AppStart.layout(home);
        // The header shows the path from the card name down to the open folder.
        assertEquals("SD卡/音乐", ((TextView) home.findViewById(R.id.tv_device_current)).getText().toString());
        RecyclerView files = home.findViewById(R.id.rc_file_list);
        // The folder's 12 entries arrive as a first page of 10 and the rest once the list is
        // scrolled to its last row.
        assertEquals(10, ((FileListAdapter) files.getAdapter()).getData().size());
        files.scrollToPosition(files.getAdapter().getItemCount() - 1);
        AppStart.layout(home);
        assertEquals(12, ((FileListAdapter) files.getAdapter()).getData().size());

        // The last song can be found only after paging, and clicking it must make the speaker play
        // that exact file.
        View song = row(home, R.id.rc_file_list, R.id.tv_file_name, "歌曲12.mp3");
        song.performClick();
        assertTrue(Speaker.await(() -> speaker.playing && speaker.currentFile != null && "歌曲12.mp3".equals(speaker.currentFile.name), 3000));
        // Once a card file plays, PlayControlImpl reports mode 1.
        assertEquals(1, PlayControlImpl.getInstance().getMode());
        AppStart.layout(home);
        // After relayout, the name in the playing row is marked selected.
        assertTrue(row(home, R.id.rc_file_list, R.id.tv_file_name, "歌曲12.mp3").findViewById(R.id.tv_file_name).isSelected());

        // Two clicks on the current-path icon, with a layout after each, leave the card's current
        // read file holding two children, the size of the root listing.
        home.findViewById(R.id.iv_device_current).performClick();
        AppStart.layout(home);
        home.findViewById(R.id.iv_device_current).performClick();
        AppStart.layout(home);
        SDCardBean card = FileBrowseManager.getInstance().getOnlineDev().get(0);
        assertEquals(2, FileBrowseManager.getInstance().getCurrentReadFile(card).getChildFileStructs().size());
        // Clearing the cache empties the children held for the card's current read file.
        row(home, R.id.rc_device_list, R.id.tv_sdcard_list_name, "清除缓存").performClick();
        assertTrue(FileBrowseManager.getInstance().getCurrentReadFile(card).getChildFileStructs().isEmpty());
        // Line-in is confirmed by both sides: PlayControlImpl reaches mode 3 and the speaker's
        // function is 3.
        row(home, R.id.rc_device_list, R.id.tv_sdcard_list_name, "线路输入").performClick();
        assertTrue(Speaker.await(() -> PlayControlImpl.getInstance().getMode() == 3, 3000));
        assertEquals(3, speaker.curFunction);
        // Choosing line-in starts the detail screen, which hides the next button and sends
        // play/pause to the speaker's line-in.
        MusicDetailActivity detail = AppStart.follow(home);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_music_play_next).getVisibility());
        detail.findViewById(R.id.iv_music_play_Pause).performClick();
        assertTrue(Speaker.await(() -> speaker.auxPlaying, 3000));
    }

    @Test
    public void aCardOpenedBeforeTheLineInReplyStaysOpen() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.launchToHome();
        MusicTab.open(home, "设备");
        row(home, R.id.rc_device_list, R.id.tv_sdcard_list_name, "线路输入").performClick();
        row(home, R.id.rc_device_list, R.id.tv_sdcard_list_name, "SD卡").performClick();
        assertTrue(Speaker.await(() -> PlayControlImpl.getInstance().getMode() == 3, 3000));
        AppStart.layout(home);
        assertEquals(Arrays.asList("音乐", "故事.mp3"), names(home, R.id.rc_file_list, R.id.tv_file_name));
    }

    /**
     * Reads only the rows currently attached to the list, in child order, and skips any row that
     * lacks the text view.
     */
    private static List<String> names(MainActivity home, int listId, int textId) {
        RecyclerView list = home.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) names.add(text.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first attached row whose text matches exactly; fail throws, so the null after it
     * is never returned.
     */
    private static View row(MainActivity home, int listId, int textId, String name) {
        RecyclerView list = home.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        fail(name + " not listed in " + names(home, listId, textId));
        return null;
    }
}
