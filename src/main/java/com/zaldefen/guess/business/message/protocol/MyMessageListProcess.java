/*
 * Fetches a page of messages. The request carries type, create_time and a page size that defaults
 * to 30. On success, each entry of the body array becomes a Message in this process's list, which
 * callers read after the run completes.
 */
package com.zaldefen.guess.business.message.protocol;

import com.zaldefen.guess.business.common.module.Message;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageListProcess extends BaseProcess
{
	private String url = "/message/my_message_list.html";
	private int type;
	private Long createTime;
	private int size = 30;
	private List<Message> messages = new ArrayList<Message>();
	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			// org.json drops a key that is put with a null value, so a null createTime sends no
			// create_time field.
			json.put("create_time", createTime);
			json.put("size", size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected void onResult(JSONObject root) 
	{
		try {
			int code = root.optInt("result_code");
			setProcessStatus(code);
			// Only result code 0 parses the body. Any other code leaves the list as it was, which
			// is empty for a fresh process.
			if (code == 0) {
				JSONArray msgJson = root.optJSONArray("body");
				if (msgJson != null) {
					int size = msgJson.length();
					for (int i = 0; i < size; i++) {
						// getJSONObject throws on an entry that is not an object. The catch below
						// then stops parsing there and keeps the messages already added.
						JSONObject obj = msgJson.getJSONObject(i);
						Message msg = new Message();
						msg.setId(obj.optString("id"));
						msg.setContent(obj.optString("content"));
						msg.setType(obj.optInt("type"));
						msg.setPagePara(obj.optString("page_para"));
						msg.setIsReaded(obj.optInt("is_readed"));
						msg.setCreateTime(obj.optLong("create_time"));
						messages.add(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public List<Message> getMessages() {
		return messages;
	}

}
