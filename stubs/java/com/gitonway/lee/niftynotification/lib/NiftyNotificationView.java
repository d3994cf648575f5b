// Stand-in for the niftynotification library's NiftyNotificationView: a banner (icon and text) added
// on top of the view group whose id the caller gives; it slides in, stays for the display time and
// slides out.
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NiftyNotificationView {
	private final Activity activity;
	private final CharSequence msg;
	private final int viewGroupResId;
	private final Configuration cfg;
	private int iconResId;

	private NiftyNotificationView(Activity activity, CharSequence msg, int viewGroupResId, Configuration cfg) {
		this.activity = activity;
		this.msg = msg;
		this.viewGroupResId = viewGroupResId;
		this.cfg = cfg;
	}

	/** Effects has one effect, the slide used by show. */
	public static NiftyNotificationView build(Activity activity, CharSequence msg, Effects effect, int viewGroupResId,
			Configuration cfg) {
		// The effect is not kept: this stub always slides the bar down from the top of the view
		// group, where the library runs the animation of the Effects value it is given.
		return new NiftyNotificationView(activity, msg, viewGroupResId, cfg);
	}

	public NiftyNotificationView setIcon(int iconResId) {
		this.iconResId = iconResId;
		return this;
	}

	public void show() {
		final ViewGroup parent = (ViewGroup) activity.findViewById(viewGroupResId);
		if (parent == null) {
			return;
		}
		float density = activity.getResources().getDisplayMetrics().density;
		final int height = (int) (cfg.viewHeight * density);
		final LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.parseColor(cfg.backgroundColor));
		if (iconResId != 0) {
			ImageView icon = new ImageView(activity);
			icon.setImageResource(iconResId);
			icon.setBackgroundColor(Color.parseColor(cfg.iconBackgroundColor));
			bar.addView(icon, new LinearLayout.LayoutParams(height, height));
		}
		TextView text = new TextView(activity);
		text.setText(msg);
		text.setTextColor(Color.parseColor(cfg.textColor));
		int padding = (int) (cfg.textPadding * density);
		text.setPadding(padding, padding, padding, padding);
		text.setMaxLines(cfg.textLines);
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setGravity(cfg.textGravity);
		bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		parent.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		bar.setTranslationY(-height);
		bar.animate().translationY(0).setDuration(cfg.animDuration);
		bar.postDelayed(new Runnable() {
			@Override
			public void run() {
				bar.animate().translationY(-height).setDuration(cfg.animDuration).withEndAction(new Runnable() {
					@Override
					public void run() {
						parent.removeView(bar);
					}
				});
			}
		}, cfg.animDuration + cfg.displayDuration);
	}
}
