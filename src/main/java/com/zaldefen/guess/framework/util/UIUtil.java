/*
 * Static helpers that read external storage state and the context's display metrics.
 */
package com.zaldefen.guess.framework.util;

import android.content.Context;
import android.os.Environment;

public class UIUtil {

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the int cast rounds instead of truncating: 3 dip at density 1.5 is
		// 4.5, which becomes 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
