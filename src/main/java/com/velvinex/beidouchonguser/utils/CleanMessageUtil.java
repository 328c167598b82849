/*
 * Measures and empties the app's internal and external cache directories. Both public methods
 * visit the same pair of directories and include the external one only while external storage is
 * mounted, so the size reported covers the same directories that clearing empties. Sizes are
 * summed recursively and formatted in binary units.
 */
package com.velvinex.beidouchonguser.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部缓存目录与外部缓存目录）的大小统计与清理
 */
public class CleanMessageUtil {

    /**
     * 缓存总大小，例如 "1.25MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (StorageUtil.hasExternalStorage()) {
            // getExternalCacheDir can still return null here; getFolderSize counts null as zero.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (StorageUtil.hasExternalStorage()) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 删除目录下的全部内容，目录本身保留
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        // listFiles returns null when the directory cannot be read, which leaves it untouched.
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) deleteDir(child);
            // A subdirectory's children are deleted first because File.delete fails on a non-empty
            // directory; a failed delete is ignored and leaves the file in place.
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024;
        // Anything under 1024 bytes is reported as "0KB" rather than in bytes.
        if (value < 1) return "0KB";
        int i = 0;
        // Divides by 1024 at each step and stops at TB: 1,310,720 bytes is 1280 KB, which becomes
        // 1.25 MB and is shown as "1.25MB".
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // new BigDecimal(double) keeps the exact binary value, HALF_UP rounds it to two decimals,
        // and toPlainString avoids exponent notation.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
