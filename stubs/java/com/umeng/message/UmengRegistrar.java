// Stand-in for the Umeng push SDK's UmengRegistrar: the id PushAgent.enable registered, or "" before.
package com.umeng.message;

import android.content.Context;

public final class UmengRegistrar {
	static final String PREFS = "umeng_push";
	static final String KEY = "registration_id";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}
}
