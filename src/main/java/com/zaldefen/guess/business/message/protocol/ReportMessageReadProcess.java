/*
 * Marks messages as read. It sends the message type and a message_ids array built from the given
 * messages, and keeps only the server's result code as the process status.
 */
package com.zaldefen.guess.business.message.protocol;

import com.zaldefen.guess.business.common.module.Message;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportMessageReadProcess extends BaseProcess
{
	private String url = "/message/report_readed.html";
	private int type;
	private List<Message> messages;
	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			JSONArray messageIds = new JSONArray();
			if (messages != null) {
				int size = messages.size();
				for (int i = 0; i < size; i++) 
				{
					messageIds.put(messages.get(i).getId());
				}
			}
			json.put("message_ids", messageIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected void onResult(JSONObject root) {
		// A missing result_code reads as 0 through optInt.
		int code = root.optInt("result_code");
		setProcessStatus(code);
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
