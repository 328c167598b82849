/*
 * Converts density-independent pixels to device pixels for sizing views in code.
 */
package com.velvinex.beidouchonguser.utils;

import android.content.Context;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * dp 转为像素
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel, so 10 dp at
        // density 1.5 gives 15.
        return (int) (dpValue * scale + 0.5f);
    }
}
