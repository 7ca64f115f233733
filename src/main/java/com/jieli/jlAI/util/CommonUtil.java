/*
 * Holds the application Context for the library, recognises navigation commands in text with two
 * regular expressions, and filters song lists. All members are static. getContext returns null
 * until setMainContext has been called.
 */
package com.jieli.jlAI.util;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NavigationBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具：全局Context、导航语句判断、歌曲列表去重
 */
public class CommonUtil {
    /**
     * E.g. 请帮我导航到火车站。 matches with destination 火车站; the lazy group leaves a final 。！!. out. The
     * command must start the text, with only the optional 请 and 帮我 before it.
     */
    private static final Pattern NAVI_TO = Pattern.compile("^(?:请)?(?:帮我)?导航(?:到|去)(.+?)[。！!.]?$");
    private static final Pattern NAVI_EXIT = Pattern.compile("(?:退出|关闭|结束|停止)导航");
    private static Context mainContext;

    public static void setMainContext(Context context) {
        // Only the application context is kept, so an Activity passed in is not held; null clears
        // the stored value.
        mainContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return mainContext;
    }

    /**
     * @return op 1 导航到目的地，op 2 退出导航；不是导航语句返回null
     */
    public static NavigationBean judgeNavigation(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = NAVI_TO.matcher(text.trim());
        if (matcher.find()) {
            return new NavigationBean(1, matcher.group(1));
        }
        // This is tried only when no destination matched, and it may appear anywhere in the text.
        if (NAVI_EXIT.matcher(text).find()) {
            return new NavigationBean(2, null);
        }
        return null;
    }

    /**
     * 去掉空项、没有地址的项和重复的歌曲（同一地址），保持原顺序
     */
    public static List<JL_Music> removeNullOrRepeat(List<JL_Music> list) {
        List<JL_Music> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        Set<String> urls = new HashSet<>();
        for (JL_Music music : list) {
            // HashSet.add is false for a URL already seen, so the first song with each URL is
            // kept. A null list yields a new empty list, never null.
            if (music != null && !TextUtils.isEmpty(music.getUrl()) && urls.add(music.getUrl())) {
                result.add(music);
            }
        }
        return result;
    }
}
