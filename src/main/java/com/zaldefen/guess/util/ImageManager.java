package com.zaldefen.guess.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zaldefen.guess.framework.util.BitmapUtils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture by its URL: a plain placeholder at once, the picture when it has been loaded off
 * the main thread, and the placeholder stays when it can't be. A relative path "/key" is read
 * against the server address (BitmapUtils.getImage). Call it on the main thread.
 */
public class ImageManager {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "ImageManager");
		thread.setDaemon(true);
		return thread;
	});
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The last URL asked for each view, so that a recycled row doesn't get an older picture. */
	private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();

	public static void displayImageDefault(String url, ImageView view) {
		display(url, view, Color.LTGRAY);
	}

	public static void displayPortrait(String url, ImageView view) {
		display(url, view, Color.GRAY);
	}

	private static void display(final String url, final ImageView view, int placeholder) {
		REQUESTS.put(view, url);
		Bitmap cached = url == null ? null : CACHE.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(new ColorDrawable(placeholder));
		if (url == null || url.trim().length() == 0) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		LOADER.execute(() -> {
			Bitmap bitmap;
			try {
				bitmap = BitmapUtils.getImage(url);
			} catch (Exception e) {
				bitmap = null;
			}
			if (bitmap == null) {
				return;
			}
			final Bitmap loaded = bitmap;
			main.post(() -> {
				CACHE.put(url, loaded);
				if (url.equals(REQUESTS.get(view))) {
					view.setImageBitmap(loaded);
				}
			});
		});
	}
}
