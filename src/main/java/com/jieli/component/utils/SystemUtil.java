/*
 * Static Android helpers for two jobs. One lets a window draw under a transparent status bar, and
 * falls back to the translucent flag below Lollipop. The other scans the launcher activities,
 * compares their labels with a name and starts the first matching app whose package has a launch
 * intent.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jieli.component.Logcat;

import java.util.List;

public class SystemUtil {

    /**
     * 沉浸式状态栏: 内容延伸到透明的状态栏下
     *
     * @param lightStatusBar 状态栏用深色图标(浅色背景时)
     */
    public static void setImmersiveStateBar(Window window, boolean lightStatusBar) {
        // Below Lollipop there is no status bar color call, so the translucent flag is the only
        // way to draw under the bar, and nothing else is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        // The status bar color is only applied when the window draws system bar backgrounds and is
        // not translucent, which is why these two flags come before the color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Layout fullscreen lets content extend under the status bar, and layout stable keeps the
        // insets fixed as the bars show and hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Dark status bar icons exist only from Marshmallow on, so on Lollipop lightStatusBar has
        // no effect.
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 按应用名称打开已安装的应用
     *
     * @param fuzzy   名称包含appName即可, 否则需完全相同(都忽略大小写)
     * @param newTask 在新任务中打开(context不是Activity时需要)
     * @return 是否找到并打开
     */
    public static boolean startAppByName(Context context, String appName, boolean fuzzy, boolean newTask) {
        if (context == null || appName == null || appName.isEmpty()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(query, 0);
        // Both the name and each label are lower-cased, so the match ignores case. For example,
        // "music" matches the label "My Music" when fuzzy, but only "Music" otherwise.
        String name = appName.toLowerCase();
        for (ResolveInfo info : apps) {
            String label = String.valueOf(info.loadLabel(pm)).toLowerCase();
            if (fuzzy ? label.contains(name) : label.equals(name)) {
                Intent intent = pm.getLaunchIntentForPackage(info.activityInfo.packageName);
                // A matching app without a launch intent is skipped, and the search goes on to the
                // next label.
                if (intent == null) {
                    continue;
                }
                if (newTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // A failed start is only logged and the loop continues, so a later match can still
                // open; false comes back only when no match started.
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Logcat.e("SystemUtil", "start app failed : " + e.getMessage());
                }
            }
        }
        return false;
    }
}
