package com.zaldefen.guess.business.common.ui.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Helpers of the WeChat share. */
public class MMAlert {

	/** The bitmap as PNG bytes (a share's thumbnail), recycling it when asked. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
