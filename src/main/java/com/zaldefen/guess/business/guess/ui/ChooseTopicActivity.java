/*
 * Lets the user pick a topic, narrowing the list as they type, and returns the chosen Topic under
 * "choose_topic_key" with RESULT_OK. onCreate binds the adapter to an empty list, requests ten
 * topics through the square logic, and swaps in the response list on Success. The text watcher
 * gives the adapter either a filtered copy or the full list, and the item click reads from
 * whichever list the adapter holds, so a tapped position refers to the row as shown. The back
 * button and back key both finish with RESULT_OK but no topic extra.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.module.Topic;
import com.zaldefen.guess.business.square.logic.SquareHotLogic;
import com.zaldefen.guess.business.square.logic.event.SquareEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.ImageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseTopicActivity extends BaseActivity {
	private static final int CHOOSE_TOPIC_CODE = 2;
	// 设置topic列表
	private ListView topicListView;
	private TopicAdapter topicAdapter;
	private EditText searchEdit;
	

	// 广场页面的热门话题列表
	private List<Topic> topicList = new ArrayList<Topic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_topic);
		searchEdit=(EditText) findViewById(R.id.guess_choose_topic_search);
		topicListView = (ListView) findViewById(R.id.guess_topic_list_view);
		topicAdapter = new TopicAdapter();
		// Bound before the request goes out, so the list view has a non-null list to count while
		// loading.
		topicAdapter.setTopicList(topicList);
		topicListView.setAdapter(topicAdapter);

		getTopicList();
		initActionBar();
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!StringUtil.isEmpty(s.toString())) {
					// Each keystroke filters the full list again rather than the last result, so
					// deleting characters widens the matches back out.
					List<Topic> list =searchByEdit(s.toString(),topicList);
					topicAdapter.setTopicList(list);
					topicAdapter.notifyDataSetChanged();
				} else {
					// Empty text puts the full list instance back into the adapter.
					topicAdapter.setTopicList(topicList);
					topicAdapter.notifyDataSetChanged();
				}
			}
		});
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("choose_topic_key",
						(Serializable) topicAdapter.getTopicList().get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getTopicList() {
		SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
		squareSearchEntity.setSize(10);
		squareSearchEntity.setOrderBy(0);
		squareSearchEntity.setOrderNum(0L);
		SquareHotLogic logic = (SquareHotLogic) LogicFactory.self().get(
				LogicFactory.Type.SquareHot);
		logic.getTopicList(squareSearchEntity, new EventListener() {

			@Override
			public void onEvent(EventId eventId, EventArgs argus) {
				// Ends the indicator started by startLoading below, whatever the outcome.
				stopLoading();
				SquareEventArgs squareEventArgs = (SquareEventArgs) argus;
				OperErrorCode errCode = squareEventArgs.getErrCode();
				if (errCode == OperErrorCode.Success) {
					// On failure the old list stays. On success the adapter is reset to the full
					// list, and text already typed is not reapplied until it changes again.
					topicList = squareEventArgs.getTopicList();
					topicAdapter.setTopicList(topicList);
					topicAdapter.notifyDataSetChanged();
				}
			}
		});
		// Runs right after the request is sent; the callback's stopLoading ends it.
		startLoading();
	}
	//触发搜索事件
	private List<Topic> searchByEdit(String editContent,List<Topic> topicCollection) {
		List<Topic> topicList = new ArrayList<Topic>();
		for (int i = 0,len= topicCollection.size(); i < len; i++) {
			if (("#" +topicCollection.get(i).getTopicName() + "#").contains(editContent)) {
				topicList.add(topicCollection.get(i));
			}
		}
		return topicList;
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView leftIv = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout leftLinear = (LinearLayout) actionBar
				.findViewById(R.id.iconLinear);
		LinearLayout rightLinear = (LinearLayout) actionBar
				.findViewById(R.id.operatorLinear);
		leftIv.setImageResource(R.drawable.ic_common_back);
		TextView title = actionBar.setTitle(getResources()
				.getString(R.string.title_guess_choose_topic));
		title.setTextColor(getResources().getColor(R.color.user_text_color));

		leftLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with RESULT_OK and an intent without "choose_topic_key", so the caller
				// gets OK with no topic.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		// INVISIBLE rather than GONE, so the right container still takes up its space in the bar.
		rightLinear.setVisibility(View.INVISIBLE);
	}

	private class TopicAdapter extends BaseAdapter {
		private List<Topic> topicList;

		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Topic; the click handler gets topics through
			// getTopicList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Topic topic = topicList.get(position);
			ViewHolder ViewHolder;
			// On first use the row is inflated and its three child views are cached in a
			// ViewHolder stored as the tag; recycled rows reuse that tag and skip the lookups.
			if (convertView == null) {
				ViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_choose_topic_item, null);
				ViewHolder.topicImage = (ImageView) convertView
						.findViewById(R.id.topic_image);
				ViewHolder.topicName = (TextView) convertView
						.findViewById(R.id.topic_name);
				ViewHolder.topicContent = (TextView) convertView
						.findViewById(R.id.topic_content);
				convertView.setTag(ViewHolder);
			} else {
				ViewHolder = (ChooseTopicActivity.TopicAdapter.ViewHolder) convertView
						.getTag();
			}

			ImageManager.displayImageDefault(topic.getImageUrl(),
					ViewHolder.topicImage);
			// Shows the name as "#name#", which is also the form searchByEdit matches against.
			ViewHolder.topicName
					.setText(new StringBuilder("#").append(
							topic.getTopicName()).append("#"));
			ViewHolder.topicContent.setText(topic.getContent());
			return convertView;
		}

		public List<Topic> getTopicList() {
			return topicList;
		}

		public void setTopicList(List<Topic> topicList) {
			this.topicList = topicList;
		}

		private class ViewHolder {
			private ImageView topicImage;

			private TextView topicName;

			private TextView topicContent;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回事件监听
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same result as the action bar back button: OK with an empty intent.
			setResult(RESULT_OK, new Intent());
			finish();
			break; // 这里是finish掉此Activity
		default:
		}
		return super.onKeyDown(keyCode, event);
	}
}
