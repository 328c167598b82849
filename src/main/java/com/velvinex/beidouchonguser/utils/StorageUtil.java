package com.velvinex.beidouchonguser.utils;

import android.os.Environment;

/**
 * 存储工具
 */
public class StorageUtil {

    /**
     * 外部存储是否已挂载可用
     */
    public static boolean hasExternalStorage() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
