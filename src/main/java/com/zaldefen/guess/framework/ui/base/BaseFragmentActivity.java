package com.zaldefen.guess.framework.ui.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;

/**
 * A support FragmentActivity, so it hosts both the android.app fragments (getFragmentManager)
 * and the support ones (getSupportFragmentManager).
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** Wraps a logic listener so that an answer arriving after the screen is gone is dropped. */
	protected EventListener createUIEventListener(final EventListener listener) {
		return new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				if (!isFinishing() && !isDestroyed()) {
					listener.onEvent(id, args);
				}
			}
		};
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
