/*
 * Support-library fragment that shows the shared progress dialog between startLoading and
 * stopLoading, and closes it when its view is destroyed.
 */
package com.zaldefen.guess.framework.ui.base;

import android.support.v4.app.Fragment;

public class BaseFragmentV4 extends Fragment {
	private final Loading mLoading = new Loading();

	public void startLoading() {
		mLoading.start(getActivity());
	}

	public void stopLoading() {
		mLoading.stop();
	}

	@Override
	public void onDestroyView() {
		mLoading.stop();
		super.onDestroyView();
	}
}
