/*
 * Short toasts that always use the application context, so a call from a background thread or a
 * closed screen can still show one.
 */
package com.zaldefen.guess.framework.ui.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldefen.guess.R;
import com.zaldefen.guess.ZaldefenApplication;

/** Toasts shown with the application's context, from any thread. */
public class Alert {

	public static void Toast(final String text) {
		final Context context = ZaldefenApplication.getInstance();
		Runnable show = () -> android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
		// Toasts must be made on the main looper's thread, so a call from any other thread is
		// posted there instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/**
	 * Turns the resource id into text through the application, then goes down the same thread
	 * check.
	 */
	public static void Toast(int resId) {
		Toast(ZaldefenApplication.getInstance().getString(resId));
	}

	public static void showNetAvaiable() {
		Toast(R.string.network_is_unavailable);
	}
}
