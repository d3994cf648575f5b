package com.zaldefen.guess.framework.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress dialog the base screens show between startLoading and stopLoading. Both may be
 * called from any thread: the dialog is shown on the main thread, and Dialog.dismiss posts itself.
 */
class Loading {
	private volatile ProgressDialog mDialog;
	private volatile boolean mWanted;

	void start(final Activity activity) {
		if (activity == null) {
			return;
		}
		mWanted = true;
		activity.runOnUiThread(() -> {
			if (!mWanted || activity.isFinishing() || activity.isDestroyed() || (mDialog != null && mDialog.isShowing())) {
				return;
			}
			mDialog = new ProgressDialog(activity);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			if (!mWanted) {
				mDialog.dismiss();
			}
		});
	}

	void stop() {
		mWanted = false;
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
