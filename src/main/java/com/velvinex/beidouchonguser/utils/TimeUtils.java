package com.velvinex.beidouchonguser.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 列表"最后刷新"时间，例如 "05-21 14:30"
     */
    public static String getShowTime(long millis) {
        // A new formatter on each call because SimpleDateFormat is not thread-safe. The time uses
        // the device's default time zone.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
