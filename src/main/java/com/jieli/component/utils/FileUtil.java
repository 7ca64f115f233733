/*
 * Builds a directory path under external storage from up to four name parts and creates the
 * directory if it is missing.
 */
package com.jieli.component.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    /**
     * 在外部存储下拼接目录 <外部存储>/pkgName/d1/d2/d3 (空的部分跳过), 不存在则创建
     *
     * @return 目录路径
     */
    public static String splicingFilePath(String pkgName, String d1, String d2, String d3) {
        File dir = Environment.getExternalStorageDirectory();
        for (String name : new String[]{pkgName, d1, d2, d3}) {
            // Null or empty parts are skipped, so ("app", null, "log", "") gives <external
            // storage>/app/log.
            if (!TextUtils.isEmpty(name)) {
                dir = new File(dir, name);
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
