/*
 * Converts dp to pixels by screen density, rounding to nearest: 3 dp at density 1.5 gives 5 px.
 */
package com.dalrolio.chatservice.util;

import android.content.Context;

public class ScaleUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
