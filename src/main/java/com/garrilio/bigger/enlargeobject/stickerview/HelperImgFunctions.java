package com.garrilio.bigger.enlargeobject.stickerview;

import android.content.Context;

/**
 * Size conversions for the sticker views.
 */
public class HelperImgFunctions {
    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5, which gives 28.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
