package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.cache.Cache;
import com.elvarex.common.security.RSACoder;

import org.json.JSONObject;

/**
 * 注册: the account is the cell number. The JSON is RSA-encrypted with the cached public key.
 * The server also opens a session, so the answer is the same as LoginProcess's.
 */
public class UserRegisterProcess extends LoginProcess {
	private String url = "/user/register.html";
	private String verifyCode;
	private String inviteCode;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		String json = null;
		try {
			JSONObject object = new JSONObject();
			object.put("cell_num", account);
			object.put("password", password);
			object.put("verify_code", verifyCode);
			object.put("device_token", deviceToken);
			object.put("invite_code", inviteCode);
			json = RSACoder.getInstance().encryptByPublicKey(object.toString(), Cache.getInstance().getPublicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}
}
