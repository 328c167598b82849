/*
 * A thin gate over android.util.Log that lets all app logging be switched off at once.
 */
package com.velvinex.beidouchonguser.utils;

import android.util.Log;

/**
 * 日志工具，DEBUG 为 false 时不输出
 */
public class LogUtil {
    /**
     * Setting this to false silences both d and e from then on.
     */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message, such as one returned by getMessage(), into the text
        // "null".
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }
}
