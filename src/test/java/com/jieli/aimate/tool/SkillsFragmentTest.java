/*
 * Checks the home skills tab: its phrase list has one entry per name in R.array.skill_list, each
 * titled by that name and with non-empty content. Tapping the radio entry leaves home running, and
 * the first grid item opens the alarm list.
 */
package com.jieli.aimate.tool;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jieli.aimate.R;
import com.jieli.aimate.alarm.AlarmListActivity;
import com.jieli.aimate.bean.ItemBean;
import com.jieli.aimate.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SkillsFragmentTest {
    /**
     * Assigned by the test through bringUp and stopped after it.
     */
    private Speaker speaker;

    @After
    public void tearDown() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void skillsTabListsAPhraseForEachSkillAndOpensTheAlarmsOfASpeakerWithAClock() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.launchToHome();
        AppStart.layout(home);

        ListAdapter phrases = ((ListView) home.findViewById(R.id.skill_tip_view)).getAdapter();
        String[] skills = home.getResources().getStringArray(R.array.skill_list);
        // The count and order must match the string array; the skill name is passed as the message
        // of the content check.
        assertEquals(skills.length, phrases.getCount());
        for (int i = 0; i < skills.length; i++) {
            ItemBean item = (ItemBean) phrases.getItem(i);
            assertEquals(skills[i], item.getTitle());
            assertFalse(skills[i], item.getContent() == null || item.getContent().isEmpty());
        }
        // The sample phrase must be visible somewhere in the window's view tree.
        assertTrue(AppStart.visibleTexts(home.getWindow().getDecorView()).contains("珠海天气怎么样"));
        // the radio's sample is not on the phone: its tap plays nothing
        ((ListView) home.findViewById(R.id.skill_tip_view)).performItemClick(null, Arrays.asList(skills).indexOf("电台"), 0);
        // Only checks that home is not finishing after the radio tap.
        assertFalse(home.isFinishing());

        GridView clock = home.findViewById(R.id.skill_grid_view);
        assertEquals("闹钟管理", ((ItemBean) clock.getAdapter().getItem(0)).getTitle());
        // The next started activity is read from the shadow, so the alarm screen is never actually
        // launched.
        clock.performItemClick(clock.getChildAt(0), 0, 0);
        assertEquals(AlarmListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
