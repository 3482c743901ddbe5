/*
 * Reads the system display metrics, which need no Context, to size rows relative to the screen.
 */
package com.ixnera.mindcloud.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸：列表行高按屏幕高度的比例计算
 */
public class ScreenUtils {

    /**
     * 屏幕密度（dp到px的倍数）
     */
    public static float getScreenDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * count 个高度为屏幕高度 scale 倍的行合计的高度，单位dp；乘以 getScreenDensity() 得到px
     */
    public static double getLayoutParamsVauleByScreenHeightScale(double scale, int count) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // heightPixels divided by density gives the height in dp. For example, 1920 px at density
        // 3 is 640 dp; times scale 0.1 and count 2 gives 128 dp.
        return dm.heightPixels / dm.density * scale * count;
    }
}
