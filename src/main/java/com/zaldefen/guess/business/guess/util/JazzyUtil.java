/*
 * Converts density-independent pixels to pixels with the given resources' display metrics; the
 * cast truncates, so 10dp at density 1.5 gives 15.
 */
package com.zaldefen.guess.business.guess.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class JazzyUtil {
	
	/**
     * 将dp转化为px
     * 
     * @param resources
     * @param dpValue
     * @return
     */
    public static int dpToPx(Resources resources, int dpValue) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, metrics);
    }

}
