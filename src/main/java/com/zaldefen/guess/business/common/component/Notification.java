/*
 * Shows a short banner in an activity through the NiftyNotificationView library, with the
 * thumbSlider effect and a fixed icon, inside the view with id R.id.mLyout. Both overloads build a
 * fresh Configuration on every call. The int overload first resolves a string resource through the
 * activity.
 */
package com.zaldefen.guess.business.common.component;

import android.app.Activity;
import android.view.Gravity;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.zaldefen.guess.R;

public class Notification {

	public static void showNotification(Activity act, String text) {
		NiftyNotificationView.build(act, text, Effects.thumbSlider, R.id.mLyout, configuration()).setIcon(R.drawable.common_default_photo).show();
	}

	public static void showNotification(Activity act, int text) {
		NiftyNotificationView.build(act, act.getResources().getString(text), Effects.thumbSlider, R.id.mLyout, configuration()).setIcon(R.drawable.common_default_photo).show();
	}

	/**
	 * Fixes the banner's look: a 500 ms animation, a 1000 ms display time, a height of 48, at most
	 * two centred text lines, and ARGB hex colours.
	 */
	private static Configuration configuration() {
		Configuration cfg = new Configuration.Builder()
                .setAnimDuration(500)
                .setDispalyDuration(1000)
                .setBackgroundColor("#FFBDC3C7")
                .setTextColor("#FF444444")
                .setIconBackgroundColor("#FFFFFFFF")
                .setTextPadding(5)
                .setViewHeight(48)
                .setTextLines(2)
                .setTextGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL)
                .build();
		return cfg;
	}
}
