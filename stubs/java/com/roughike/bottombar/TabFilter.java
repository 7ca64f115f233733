// Stands for the tab filter of the app's BottomBar fork (com.roughike.bottombar, 2.x API): chooses which tabs of the XML the bar shows.
package com.roughike.bottombar;

import java.util.List;

public interface TabFilter {
    List<BottomBarTab> filter(List<BottomBarTab> tabs);
}
