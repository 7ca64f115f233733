/*
 * Static helpers that read values tied to the app and the device: a manifest meta-data string, two
 * 16-character identifiers built from the Android secure ID, and the telephony device ID.
 */
package com.jieli.ai.deepbrain.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Apputil {
    private static String tag = "com.jieli.deepbrain.utils.Apputil";

    /**
     * Reads the named meta-data string from this application's manifest entry. A null context is
     * rejected with a RuntimeException before any lookup.
     */
    public static String getMetaData(Context context, String meta) {
        if (context == null) {
            throw new RuntimeException("请先将SpeechAiManager初始化");
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String msg = appInfo.metaData.getString(meta);
        return msg;
    }

    public static String getUid(Context context) {
        if(null == context) {
            throw new RuntimeException("获取uid失败，context为空");
        }
        // The result always has exactly 16 characters. Longer strings are cut, and shorter ones
        // are doubled and padded with digits before cutting. Example: an ID "abc" gives "aiabc",
        // then "aiabcaiabc123456789123456789", then "aiabcaiabc123456".
        String uid = "ai" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (uid.length() > 16) {
            uid = uid.substring(0, 16);
        } else {
            String temp = uid + uid + "123456789123456789";
            uid = temp.substring(0, 16);
        }
        return uid;
    }

    public static String getDeviceid(Context context) {
        if(null == context) {
            throw new RuntimeException("获取uid失败，context为空");
        }
        // Same derivation as getUid but with the "de" prefix, so the two values differ for the
        // same secure ID.
        String deviceid = "de" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceid.length() > 16) {
            deviceid = deviceid.substring(0, 16);
        } else {
            String temp = deviceid + deviceid + "123456789123456789";
            deviceid = temp.substring(0, 16);
        }
        return deviceid;
    }

    /**
     * Returns whatever TelephonyManager reports as the device ID; reading it needs the phone-state
     * permission.
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei;
    }
}
