/*
 * Requests a list of topics and parses each one into a Topic. The request JSON holds only the size
 * and the optional ordering fields from the search entity, which must be set beforehand. onResult
 * stores the result code and fills the topic list only when that code is zero.
 */
package com.zaldefen.guess.business.square.protocol;

import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.module.Topic;
import com.zaldefen.guess.framework.protocol.BaseProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopicListProcess extends BaseProcess {
	
	private SquareSearchEntity squareSearchEntity;
	private String url = "/square/topic_list.html";
	private List<Topic> topicList = new ArrayList<Topic>();
	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject o = new JSONObject();
		String s = null;
		try {
			// Only non-negative ordering values are sent: orderBy 0 with orderNum -1 yields
			// order_by and size.
			if (squareSearchEntity.getOrderBy() > -1) {
				o.put("order_by", squareSearchEntity.getOrderBy());
			}
			if (squareSearchEntity.getOrderNum() > -1) {
				o.put("order_num", squareSearchEntity.getOrderNum());
			}
			o.put("size", squareSearchEntity.getSize());
			s = o.toString();
		} catch (JSONException e) {
		}
		// Null if a put throws; the exception is swallowed.
		return s;
	}

	@Override
	protected void onResult(JSONObject result) {
		int value = result.optInt("result_code");
		this.setProcessStatus(value);
		if (value == 0) {
			JSONArray topicArray = result.optJSONArray("body");
			// 请求成功，解析topicArray
			for (int i = 0; topicArray != null && i < topicArray.length(); i++) {
				// The Topic is created before the try, so an entry that fails getJSONObject is
				// dropped without being added.
				Topic topic = new Topic();
				try {
					JSONObject topicJson = topicArray.getJSONObject(i);
					topic.setOrderNum(topicJson.optLong("order_num"));
					// The topic id is read from the id key, and the guess count from quiz_num.
					topic.setTopicId(topicJson.optString("id"));
					topic.setTopicName(topicJson.optString("name"));
					topic.setImageUrl(topicJson.optString("image_url"));
					// A missing deadline or order_num becomes 0 through optLong; a missing string
					// field becomes an empty string through optString.
					topic.setDeadline(topicJson.optLong("deadline"));
					topic.setGuessNum(topicJson.optInt("quiz_num"));
					topic.setCreateTime(topicJson.optString("create_time"));
					topic.setContent(topicJson.optString("content"));
					topicList.add(topic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String getFakeResult() {
		return null;
	}

	public void setSquareSearchEntity(SquareSearchEntity squareSearchEntity) {
		this.squareSearchEntity = squareSearchEntity;
	}

	public List<Topic> getTopicList() {
		return topicList;
	}
}
