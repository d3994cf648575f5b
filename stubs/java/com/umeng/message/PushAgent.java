// Stand-in for the Umeng push SDK's PushAgent. No push service is reachable: enable registers this
// device with a generated registration id, kept in the app's preferences, and calls back with it.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
	private static final String ENABLED = "enabled";
	private final SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE);
	}

	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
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
