/*
 * Converts density-independent pixels to physical pixels using the display's metrics.
 */
package com.tortevio.aquarius.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dpToPixels(Resources resources, int dp) {
        // The cast truncates, so 3 dp at density 1.5 gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        resources.getDisplayMetrics()
        );
    }
}
