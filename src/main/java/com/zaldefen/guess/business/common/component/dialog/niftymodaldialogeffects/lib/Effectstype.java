package com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib;

import android.animation.ObjectAnimator;
import android.view.View;

/** How a NiftyDialogBuilder's dialog comes into sight. */
public enum Effectstype {
	Fadein;

	void start(View view, long duration) {
		ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration).start();
	}
}
