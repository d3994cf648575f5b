/*
 * Fetches message counts by category. The request has no info parameter. On success the reply's
 * body is copied into a MessageNum, with a total and an unread count for system, quiz and social
 * messages; the quiz fields fill the guess counts.
 */
package com.zaldefen.guess.business.message.protocol;

import com.zaldefen.guess.business.common.module.MessageNum;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import org.json.JSONObject;

public class MyMessageNumProcess extends BaseProcess
{
	private String url = "/message/my_message_num.html";
	private MessageNum messageNum;
	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		return null;
	}

	@Override
	protected void onResult(JSONObject root) {
		int code  = root.optInt("result_code");
		setProcessStatus(code);
		// On a nonzero result code no MessageNum is created, so getMessageNum returns null.
		if (code == 0) {
			JSONObject body = root.optJSONObject("body");
			messageNum = new MessageNum();
			messageNum.setSystemMsgNum(body.optInt("system_msg_num"));
			messageNum.setUnreadSystemMsgNum(body.optInt("unread_system_msg_num"));
			messageNum.setGuessMsgNum(body.optInt("quiz_msg_num"));
			messageNum.setUnreadGuessMsgNum(body.optInt("unread_quiz_msg_num"));
			messageNum.setSocialMsgNum(body.optInt("social_msg_num"));
			messageNum.setUnreadSocialMsgNum(body.optInt("unread_social_msg_num"));
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}
	
	public MessageNum getMessageNum() {
		return messageNum;
	}

}
