// Stand-in for the QQ SDK's Tencent. QQ sign-in and share are a service not on this device: there
// is never a session, and login and share answer through the listener as cancelled by the user.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void logout(Context context) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	/** QQ sends no result back, so there is nothing to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public QQToken getQQToken() {
		return token;
	}
}
