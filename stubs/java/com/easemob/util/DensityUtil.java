package com.easemob.util;

import android.content.Context;

/** Stand-in for the chat SDK's density helper: dp to pixels on the screen's density. */
public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
