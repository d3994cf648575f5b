/*
 * Builds a topic search request and turns the reply into Topic objects. The caller sets the search
 * criteria with setSquareSearchEntity. getInfoParameter writes those criteria as a JSON string and
 * getRequestUrl names the endpoint path. onResult parses the reply's body array into topicList,
 * which the caller reads with getTopicList. If no entity is set, the empty default one created
 * with the object is sent.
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

public class SearchTopicProcess extends BaseProcess {

	private String url = "/square/search_topic.html";
	private SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
	/**
	 * Results are appended here and never cleared, so a reused instance keeps the topics from
	 * earlier searches.
	 */
	private List<Topic> topicList = new ArrayList<Topic>();

	@Override
	protected String getFakeResult() {
		return null;
	}

	@Override
	protected String getRequestUrl() {
		return url;
	}

	@Override
	protected String getInfoParameter() {
		JSONObject object = new JSONObject();
		String parameter = null;
		try {
			// A value of -1 or below leaves order_by out of the request, and order_num below
			// follows the same rule; size and keyword are always written.
			if (squareSearchEntity.getOrderBy() > -1) {
				object.put("order_by", squareSearchEntity.getOrderBy());
			}
			if (squareSearchEntity.getOrderNum() > -1) {
				object.put("order_num", squareSearchEntity.getOrderNum());
			}
			object.put("size", squareSearchEntity.getSize());
			object.put("keyword", squareSearchEntity.getKeyWord());
			parameter = object.toString();
		} catch (JSONException e) {
		}
		// If any put throws, parameter is still null and null is returned instead of a partial
		// object.
		return parameter;
	}

	@Override
	protected void onResult(JSONObject object) {
		// optInt yields 0 when result_code is absent, so a reply without it takes the success
		// path.
		int errcode = object.optInt("result_code");
		setProcessStatus(errcode);
		if (errcode == 0) {
			 JSONArray array = object
					.optJSONArray("body");
			Topic topic = null;
			JSONObject jsonObject = null;
			// A missing or non-array body gives null and the loop is skipped. An element that is
			// not an object throws, is logged, and only that element is dropped.
			for (int i = 0; array != null && i < array.length(); i++) {
				try {
					jsonObject = array.getJSONObject(i);
					topic = new Topic();
					topic.setTopicId(jsonObject.optString("id"));
					topic.setTopicName(jsonObject.optString("name"));
					topic.setImageUrl(jsonObject.optString("image_url"));
					topic.setDeadline(jsonObject.optLong("deadline"));
					topic.setGuessNum(jsonObject.optInt("quiz_num"));
					topic.setOrderNum(jsonObject.optLong("order_num"));
					topic.setCreateTime(jsonObject.optString("create_time"));
					topic.setContent(jsonObject.optString("content"));
					topicList.add(topic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setSquareSearchEntity(SquareSearchEntity squareSearchEntity) {
		this.squareSearchEntity = squareSearchEntity;
	}

	public List<Topic> getTopicList() {
		return topicList;
	}

}
