package com.zaldefen.guess.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.zaldefen.guess.util.Const;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
	/** The longest side of a picture read by getImageFromSDCard. */
	private static final int MAX_SIDE = 1280;
	/** The largest JPEG compressImage leaves, the size a share thumbnail may have. */
	private static final int MAX_BYTES = 32 * 1024;

	/** Downloads a picture; a relative path "/key" is read against the server address. */
	public static Bitmap getImage(String url) throws IOException {
		if (url.startsWith("/")) {
			url = Const.getServerUrl() + url;
		}
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Scales the bitmap to the given size in pixels. */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Re-encodes the bitmap as JPEG, lowering the quality until it fits in MAX_BYTES. */
	public static Bitmap compressImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	/**
	 * Reads a picture from a file or content uri, scaled down so its longest side is at most
	 * MAX_SIDE. source tells where it came from (0 gallery, 1 camera); both are read alike.
	 * Null when it can't be read.
	 */
	public static Bitmap getImageFromSDCard(String uri, int source, Context context) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
				BitmapFactory.decodeStream(in, null, options);
			}
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException e) {
			return null;
		}
	}
}
