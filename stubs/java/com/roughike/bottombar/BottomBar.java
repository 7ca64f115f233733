// Stands for the app's fork of BottomBar (com.roughike.bottombar, 2.x API): tabs read from res/xml (<tabs><tab id="@+id/.." icon="@mipmap/.." title="@string/.."/></tabs>), passed through a TabFilter.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.XmlRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private static final int INACTIVE_COLOR = 0x8A000000;

    private TabFilter tabFilter;
    private OnTabSelectListener onTabSelectListener;
    private int activeColor = 0xFF2196F3;
    private int defaultTabPosition;
    private int currentPosition = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabFilter(TabFilter tabFilter) {
        this.tabFilter = tabFilter;
    }

    /** Replaces the tabs by those of the XML that the filter keeps, and selects the default one. */
    public void setItems(@XmlRes int xmlRes) {
        List<BottomBarTab> tabs = parseTabs(xmlRes);
        if (tabFilter != null) {
            tabs = tabFilter.filter(tabs);
        }
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final BottomBarTab tab = tabs.get(i);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != currentPosition) {
                        select(position);
                        if (onTabSelectListener != null) {
                            onTabSelectListener.onTabSelected(tab.getId());
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = -1;
        if (!tabs.isEmpty()) {
            select(Math.max(0, Math.min(defaultTabPosition, tabs.size() - 1)));
        }
    }

    public BottomBarTab getTabAtPosition(int position) {
        return (BottomBarTab) getChildAt(position);
    }

    public BottomBarTab getTabWithId(@IdRes int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) {
                return (BottomBarTab) getChildAt(i);
            }
        }
        return null;
    }

    /** The tab's position, or -1 when the bar has no such tab. */
    public int findPositionForTabWithId(@IdRes int tabId) {
        BottomBarTab tab = getTabWithId(tabId);
        return tab == null ? -1 : indexOfChild(tab);
    }

    /** Selects the tab at position now (without telling the listener) and after each setItems. */
    public void setDefaultTabPosition(int position) {
        defaultTabPosition = position;
        if (position >= 0 && position < getChildCount()) {
            select(position);
        }
    }

    public void setActiveTabColor(@ColorInt int color) {
        activeColor = color;
        if (currentPosition >= 0) {
            select(currentPosition);
        }
    }

    /** The listener is told at once about the selected tab, then about each tab the user picks. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentPosition >= 0) {
            listener.onTabSelected(getChildAt(currentPosition).getId());
        }
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            BottomBarTab tab = (BottomBarTab) getChildAt(i);
            tab.setSelected(i == position);
            tab.setColor(i == position ? activeColor : INACTIVE_COLOR);
        }
    }

    private List<BottomBarTab> parseTabs(int xmlRes) {
        List<BottomBarTab> tabs = new ArrayList<>();
        Resources res = getResources();
        XmlResourceParser parser = res.getXml(xmlRes);
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int id = View.NO_ID;
                int icon = 0;
                String title = "";
                // Only id, icon and title are read here, so the library's per-tab colour
                // attributes such as activeColor, inActiveColor and barColorWhenSelected are
                // ignored, and every tab gets the bar-wide colours that select applies.
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    int resId = resourceValue(parser, i);
                    if ("id".equals(name)) {
                        id = resId;
                    } else if ("icon".equals(name)) {
                        icon = resId;
                    } else if ("title".equals(name)) {
                        title = resId != 0 ? res.getString(resId) : parser.getAttributeValue(i);
                    }
                }
                tabs.add(new BottomBarTab(getContext(), id, icon, title));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad bottom bar xml " + res.getResourceEntryName(xmlRes), e);
        } finally {
            parser.close();
        }
        return tabs;
    }

    /** The attribute's resource id: the compiled reference, or "@type/name" looked up, else 0. */
    private int resourceValue(XmlResourceParser parser, int index) {
        int resId = parser.getAttributeResourceValue(index, 0);
        String value = parser.getAttributeValue(index);
        if (resId == 0 && value != null && value.startsWith("@") && value.indexOf('/') > 0) {
            String ref = value.startsWith("@+") ? value.substring(2) : value.substring(1);
            resId = getResources().getIdentifier(ref.substring(ref.indexOf('/') + 1),
                    ref.substring(0, ref.indexOf('/')), getContext().getPackageName());
        }
        return resId;
    }
}
