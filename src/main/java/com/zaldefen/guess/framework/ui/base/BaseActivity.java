package com.zaldefen.guess.framework.ui.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.analytics.MobclickAgent;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;

public class BaseActivity extends SuperActivity {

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

	public BaseActivity getActivity() {
		return this;
	}

	/** The active network, or null when there is none. */
	public NetworkInfo getmNetworkInfo() {
		return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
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
