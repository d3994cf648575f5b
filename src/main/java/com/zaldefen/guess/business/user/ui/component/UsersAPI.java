package com.zaldefen.guess.business.user.ui.component;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Reads a Weibo user's profile. Weibo's open API is an outside service that no machine here
 * reaches, so, as the Weibo sign-in stand-in, every request fails: the listener gets a
 * WeiboException.
 */
public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, RequestListener listener) {
		listener.onWeiboException(new WeiboException("Weibo's open API is not reachable: user " + uid));
	}
}
