/*
 * Holds shared constants. These are numeric settings, such as timeouts and product type codes, and
 * string keys used to pass values by name for alarm editing, product info, tabs, fragments,
 * bundles and play mode.
 */
package com.jieli.aimate.utils;

public class Constant {

    public static final int DEVICE_VOLUME_STEP = 6;

    /**
     * The product type codes 1 and 2 are distinct, so whichever code is stored or passed tells the
     * two product types apart.
     */
    public static final int PRODUCT_TYPE_AI = 1;
    public static final int PRODUCT_TYPE_BT = 2;

    /**
     * The value is written as seconds times 1000, so it is 50000. SCAN_TIME_OUT below uses the
     * same form in milliseconds and comes to 6000.
     */
    public static final int HTTP_REQUEST_TIMEOUT = 50 * 1000;
    public static final int SCAN_TIME_OUT = 6 * 1000; //蓝牙扫描最大超时时间，单位ms


    /**
     * 闹钟编辑页面
     */
    public static final String KEY_ALARM_EDIT_FLAG = "KEY_ALARM_EDIT_FLAG";
    public static final String KEY_ALARM_EDIT = "KEY_ALARM_EDIT";

    /**
     * 产品信息
     */
    public static final String KEY_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";
    public static final String KEY_PRODUCT_SHOW_BACK = "KEY_PRODUCT_SHOW_BACK";
    public static final String KEY_JIELI_AI_DEEPBRAIN = "KEY_JIELI_AI_DEEPBRAIN";

    public static final String CURRENT_DEVICE = "current_device";

    public static final String TAB_MUSIC = "music";
    public static final String TAB_SKILLS = "skills";
    public static final String TAB_SPEECH = "speech";

    public static final String KEY_FRAGMENT_TAG = "fragment_tag";
    public static final String KEY_BUNDLE_DATA = "bundle_data";
    public static final String KEY_MAINPAGE_CLASS_RESULT_JSON = "mainpage_class_result";

    public static final String KEY_ALBUMINFO_JSON = "albuminfo_json";

    public static final String KEY_SKILLS_TITLE = "skills_title";

    public static final String MEDIA_PLAY_MODE = "media_play_mode";

}
