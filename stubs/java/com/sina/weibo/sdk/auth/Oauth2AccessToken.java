// Stand-in for the Weibo SDK's Oauth2AccessToken: the token and user id of a Weibo sign-in,
// read from the values handed to WeiboAuthListener.onComplete, which it keeps.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token;
	private String uid;
	private Bundle values;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.token = values.getString("access_token");
		t.uid = values.getString("uid");
		t.values = values;
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token);
	}

	public String getUid() {
		return uid;
	}

	/** The sign-in answer's values. */
	public Bundle getValues() {
		return values;
	}
}
