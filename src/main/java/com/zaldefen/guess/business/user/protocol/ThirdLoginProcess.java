package com.zaldefen.guess.business.user.protocol;

import org.json.JSONObject;

/**
 * 第三方登录 (type 0 WeChat, 1 Weibo, 2 QQ). The profile that the sign-in component put into the
 * user goes along, so that a new account starts with it. The answer is the same as LoginProcess's.
 */
public class ThirdLoginProcess extends LoginProcess {
	private String url = "/user/third_login.html";
	private int type;
	private String openId;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("open_id", openId);
			object.put("device_token", deviceToken);
			object.put("first_login", firstLogin);
			object.put("nickname", user.getNickName());
			object.put("portrait_url", user.getPortraitURL());
			object.put("gender", user.getGender());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
