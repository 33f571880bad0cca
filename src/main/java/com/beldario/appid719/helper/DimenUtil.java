/*
 * Reads the display size from the system resources, resolves the theme's action bar height and
 * converts dp to whole pixels.
 */
package com.beldario.appid719.helper;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

public class DimenUtil {

    public static int getDisplayHeightPx() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidthPx() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The theme's action bar size; 0 when the theme has none.
     */
    public static int getToolbarHeightPx(AppCompatActivity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            // complexToDimensionPixelSize turns the attribute's packed dimension into pixels using
            // the activity's display density.
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int roundedDpToPx(float dp) {
        // For example, 16 dp at density 2.625 gives 42.0, which rounds to 42; 10 dp at density 1.5
        // gives 15.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
