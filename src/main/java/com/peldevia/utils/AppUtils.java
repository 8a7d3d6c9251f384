package com.peldevia.utils;

import android.content.Context;

public class AppUtils {
    /**
     * Converts density-independent pixels to pixels with the display density.
     */
    public static float pxFromDp(Context context, float dp) {
        // For example, 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
