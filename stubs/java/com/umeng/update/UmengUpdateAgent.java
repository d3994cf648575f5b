// Stand-in for the Umeng update SDK's UmengUpdateAgent. No update service is reachable: update
// reports, on the main thread, that there is no update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {
	/** The status handed to the listener when there is no update. */
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	/** Nothing is ever downloaded, so the network kind does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}
}
