/*
 * Reads the display metrics of a context, or of the application object when the context is null,
 * and converts dp and sp values to whole pixels. The screen sizes come from the same metrics.
 * showAsFullScreen removes the title and sets the fullscreen flag on the given activity's window.
 */
package com.gartedor.free2017.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DimenRes;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.gartedor.free2017.app.CoreApp;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        // context 可以为 null，此时使用 Application
        if (context == null) {
            context = CoreApp.getInstance();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int dip2px(float dpValue) {
        return dip2px(null, dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = getDisplayMetrics(context).density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 3dp at density 1.5 gives 4.5+0.5=5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = getDisplayMetrics(context).scaledDensity;
        // sp uses scaledDensity, which also follows the user's font size setting.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dimen2px(@DimenRes int dimenId) {
        // Always reads from the application resources, whatever screen calls it.
        return CoreApp.getInstance().getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * 全屏显示，需要在 setContentView 之前调用
     */
    public static void showAsFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
