// Stand-in for the QQ SDK's Tencent. QQ sign-in and share are a service not on this device: there
// is never a session, and sharing answers through the listener as cancelled by the user. A login
// opens QQ's sign-in screen for a result; with no QQ on the device it answers as cancelled at once.
// QQ's answer comes back through the activity's onActivityResult, which hands it here: RESULT_OK
// with the answer's JSON (openid, and the profile UserInfo reads) in the "response" extra.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String ACTION_LOGIN = "com.tencent.qq.LOGIN";
	private static final int REQUEST_LOGIN = 11101;
	private final QQToken token = new QQToken();
	private IUiListener loginListener;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		try {
			loginListener = listener;
			activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_LOGIN);
		} catch (ActivityNotFoundException e) {
			loginListener = null;
			listener.onCancel();
		}
	}

	public void logout(Context context) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	/** Hands QQ's answer to the login under way. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = loginListener;
		if (requestCode != REQUEST_LOGIN || listener == null) {
			return;
		}
		loginListener = null;
		String response = data == null ? null : data.getStringExtra("response");
		if (resultCode != Activity.RESULT_OK || response == null) {
			listener.onCancel();
			return;
		}
		try {
			token.answer = new JSONObject(response);
			listener.onComplete(token.answer);
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
	}

	public QQToken getQQToken() {
		return token;
	}
}
