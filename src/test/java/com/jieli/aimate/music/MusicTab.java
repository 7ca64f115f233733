package com.jieli.aimate.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.home.MainActivity;

import host.AppStart;

import static org.junit.Assert.fail;

/** The user's way through the home's music tab: the bottom tab, then a page by its header title. */
public final class MusicTab {
    private MusicTab() {
    }

    public static void open(MainActivity home, String title) {
        home.findViewById(R.id.tab_music).performClick();
        AppStart.idle();
        LinearLayout header = home.findViewById(R.id.top_center_view);
        for (int i = 0; i < header.getChildCount(); i++) {
            if (title.equals(((TextView) header.getChildAt(i)).getText().toString())) {
                header.getChildAt(i).performClick();
                AppStart.layout(home);
                return;
            }
        }
        fail("no music page " + title + " in " + AppStart.visibleTexts(header));
    }

    /** The first view of the type under view, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
