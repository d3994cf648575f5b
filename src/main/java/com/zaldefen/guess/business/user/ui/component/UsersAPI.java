package com.zaldefen.guess.business.user.ui.component;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Weibo user's profile. Weibo's open API is an outside service that no machine here
 * reaches, so, as the Weibo sign-in stand-in, the profile is the one Weibo's sign-in answer carried
 * (screen_name, profile_image_url, gender) for its uid; without one the listener gets a
 * WeiboException.
 */
public class UsersAPI {
	private final Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void show(long uid, RequestListener listener) {
		Bundle values = accessToken.getValues();
		if (values == null || values.getString("screen_name") == null || !String.valueOf(uid).equals(accessToken.getUid())) {
			listener.onWeiboException(new WeiboException("Weibo's open API is not reachable: user " + uid));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("idstr", String.valueOf(uid)).put("screen_name", values.getString("screen_name"))
					.put("profile_image_url", values.getString("profile_image_url", "")).put("gender", values.getString("gender", "n")).toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
