// Stand-in for the Umeng push SDK's PushAgent. No push service is reachable: enable registers this
// device with a generated registration id, kept in the app's preferences, and calls back with it.
// Without a network, as the real service, it never answers.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.UUID;

public class PushAgent {
	private static final String ENABLED = "enabled";
	private final SharedPreferences prefs;
	private final ConnectivityManager connectivity;

	private PushAgent(Context context) {
		prefs = context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE);
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
		if (connectivity.getActiveNetworkInfo() == null) {
			return;
		}
		String id = prefs.getString(UmengRegistrar.KEY, "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
		}
		prefs.edit().putString(UmengRegistrar.KEY, id).putBoolean(ENABLED, true).apply();
		callback.onRegistered(id);
	}

	public void disable() {
		prefs.edit().putBoolean(ENABLED, false).apply();
	}

	public boolean isEnabled() {
		return prefs.getBoolean(ENABLED, false);
	}
}
