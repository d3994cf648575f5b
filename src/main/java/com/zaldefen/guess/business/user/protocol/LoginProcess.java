/*
 * Builds the login request, RSA-encrypts it and, on success, copies the account fields of the
 * answer into the User given to setUser. The credentials are read when the parameter is built, and
 * the user only when the answer arrives. The protected fields let subclasses reuse these setters
 * and this answer handling while sending parameters of their own.
 */
package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

/**
 * 账号密码登录. The JSON is RSA-encrypted with the cached public key. On success the answer's
 * account fields are written into the given user; ThirdLoginProcess and UserRegisterProcess
 * share this answer.
 */
public class LoginProcess extends BaseProcess {
	private String url = "/user/login.html";
	protected String account;
	protected String password;
	protected String deviceToken;
	protected boolean firstLogin;
	protected User user;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		String json = null;
		try {
			JSONObject object = new JSONObject();
			object.put("account", account);
			object.put("password", password);
			object.put("device_token", deviceToken);
			object.put("first_login", firstLogin);
			// The whole JSON is encrypted with the key held in Cache; if building or encrypting
			// throws, the trace is printed and null is returned as the parameter.
			json = RSACoder.getInstance().encryptByPublicKey(object.toString(), Cache.getInstance().getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onResult(JSONObject result) {
		int resultCode = result.optInt("result_code");
		setProcessStatus(resultCode);
		JSONObject body = result.optJSONObject("body");
		// user must be set by now, because a successful answer writes straight into it; on any
		// other answer it stays untouched.
		if (resultCode == 0 && body != null) {
			user.setUserId(body.optString("user_id"));
			user.setToken(body.optString("token"));
			user.setNickName(body.optString("nickname"));
			user.setPortraitURL(body.optString("portrait_url"));
			user.setGender(body.optInt("gender"));
			user.setBirthday(body.optString("birthday"));
			user.setConstellation(body.optString("constellation"));
			user.setGrade(body.optInt("grade"));
			user.setInviteCode(body.optString("invite_code"));
			// Only the value 1 gives true; 0, a missing field or any other number gives false.
			user.setPayPwdSetted(body.optInt("pay_pwd_setted") == 1);
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	/**
	 * The user that a successful answer fills.
	 */
	public void setUser(User user) {
		this.user = user;
	}
}
