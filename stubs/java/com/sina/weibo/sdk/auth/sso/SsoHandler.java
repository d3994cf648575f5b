// Stand-in for the Weibo SDK's SsoHandler. Weibo sign-in is a service not on this device: authorize
// opens Weibo's sign-in screen for a result, and with no Weibo on the device answers as cancelled at
// once. Weibo's answer comes back through the activity's onActivityResult, which hands it to
// authorizeCallBack: RESULT_OK with the answer's values (access_token, uid, and the profile UsersAPI
// reads) as the extras.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static final int REQUEST_SSO = 32973;
	private final Activity activity;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		try {
			this.listener = listener;
			activity.startActivityForResult(new Intent("com.sina.weibo.SSO"), REQUEST_SSO);
		} catch (ActivityNotFoundException e) {
			this.listener = null;
			listener.onCancel();
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		WeiboAuthListener waiting = listener;
		if (requestCode != REQUEST_SSO || waiting == null) {
			return;
		}
		listener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			waiting.onComplete(data.getExtras());
		} else {
			waiting.onCancel();
		}
	}
}
