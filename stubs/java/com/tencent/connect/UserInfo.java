// Stand-in for the QQ SDK's UserInfo: reads the signed-in user's QQ profile. QQ's servers are not
// reachable: the profile is the one QQ's sign-in answer carried (nickname, figureurl_qq_2, gender);
// without a sign-in the request answers as cancelled.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token.answer == null) {
			listener.onCancel();
		} else {
			listener.onComplete(token.answer);
		}
	}
}
