/*
 * Small file helpers: an existence check, a recursive delete, and a path builder that nests
 * folders under app storage using the context that CommonUtil holds.
 */
package com.jieli.bluetooth.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                // Children go first because File.delete fails on a non-empty directory; their
                // results are ignored, so one undeletable child makes the final delete return
                // false.
                for (File child : children) deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * @return the folder "app storage/dirNames..." (created), or null without a context
     */
    public static String splicingFilePath(String pkgName, String dirName, String subDir, String subDir2) {
        Context context = CommonUtil.getMainContext();
        if (context == null) return null;
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        File dir = root;
        for (String name : new String[]{pkgName, dirName, subDir, subDir2}) {
            // Null or empty names are skipped, so ("a", null, "b", "") gives root/a/b.
            if (!TextUtils.isEmpty(name)) dir = new File(dir, name);
        }
        if (!dir.exists() && !dir.mkdirs()) return null;
        return dir.getPath();
    }
}
