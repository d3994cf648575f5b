package com.zaldefen.guess.framework.ui.base;

import android.app.Activity;

/**
 * An activity that shows a progress dialog while a request runs. The WX/QQ/WB components and
 * SharePopUpWindow take it to show the loading of their own requests.
 */
public class SuperActivity extends Activity {
	private final Loading mLoading = new Loading();

	public void startLoading() {
		mLoading.start(this);
	}

	public void stopLoading() {
		mLoading.stop();
	}

	@Override
	protected void onDestroy() {
		mLoading.stop();
		super.onDestroy();
	}
}
