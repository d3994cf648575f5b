package com.zaldefen.guess.framework.ui.base;

import android.app.Fragment;

import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;

public class BaseFragment extends Fragment {
	private final Loading mLoading = new Loading();

	/** Wraps a logic listener so that an answer arriving after the fragment or its screen is gone is dropped. */
	protected EventListener createUIEventListener(final EventListener listener) {
		return new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				if (isAdded() && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
					listener.onEvent(id, args);
				}
			}
		};
	}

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
