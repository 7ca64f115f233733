// Stands for BottomBar's OnTabSelectListener (com.roughike.bottombar, 2.x API): told the id of each newly selected tab.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
