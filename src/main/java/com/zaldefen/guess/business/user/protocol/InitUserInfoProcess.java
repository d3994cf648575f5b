package com.zaldefen.guess.business.user.protocol;

import com.zaldefen.guess.business.common.module.User;

import org.json.JSONObject;

/**
 * 完善注册资料. The answer is the list of labels to choose from, read as GetUserLabelProcess
 * reads its own.
 */
public class InitUserInfoProcess extends GetUserLabelProcess {
	private String url = "/user/init_info.html";
	private User user;

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		try {
			object.put("nickname", user.getNickName());
			object.put("gender", user.getGender());
			object.put("constellation", user.getConstellation());
			object.put("portrait_url", user.getPortraitURL());
			object.put("birthday", user.getBirthday());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public void setUser(User user) {
		this.user = user;
	}
}
