/*
 * Static reads of the current configuration and display metrics, fetched from the context's
 * resources on every call.
 */
package com.selneria.android.toys.uitls;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 最小宽度小于 600dp 为手机，否则为平板
     */
    public static boolean isPhone(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isTv(Context context) {
        UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static float getSmallWidthDPI(Context context) {
        // The int dp value is returned unchanged as a float.
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static float getWidthDPI(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getWidthPixels(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeightPixels(Context context) {
        return metrics(context).heightPixels;
    }

    public static int pxToDp(Context context, int px) {
        // Adding 0.5 before the int cast rounds to the nearest whole number: 45 px at density 2.0
        // gives 22.5 + 0.5 = 23.
        return (int) (px / metrics(context).density + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
