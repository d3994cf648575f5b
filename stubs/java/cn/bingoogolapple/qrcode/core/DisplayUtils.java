// Stand-in for the cn.bingoogolapple QR code library's DisplayUtils: dp to pixels.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtils {
	public static float dp2px(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
