/*
 * Shows a guess's comments newest first, loads older pages as the list nears its end, and posts
 * new comments before the server answers. onCreate reads the guess id and asks for the newest page
 * with flag 0. The adapter's getView asks for the next older page with flag 1 when the second-last
 * row is bound, and olderRequestTime keeps it from asking twice for the same time. Tapping a row
 * stores its position as the edit box's tag, and the send button turns that into a reply.
 * addComment either counts the sent comment or takes it back out of the list, and finish returns
 * the count.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Comment;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The comments of the guess in guess_comment_key: tapping a comment replies to it. On leaving, the
 * number of comments the server took is returned as comment_num.
 */
public class GuessCommentActivity extends BaseActivity {

	private String guessId;
	private GuessLogic logic;
	private EditText commentContent;
	private CommentAdapter commentAdapter = new CommentAdapter();
	/**
	 * Only comments the server accepted are counted. For example, if three are sent and one fails,
	 * comment_num is 2.
	 */
	private int newCommentNum;
	/**
	 * This is the create time of the oldest comment for which an older page was already asked.
	 * getView runs on every bind, so without it each scroll near the end would send the same
	 * request again.
	 */
	private Long olderRequestTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_comment);
		initActionBar();
		logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
		guessId = getIntent().getStringExtra("guess_comment_key");

		ListView listView = (ListView) findViewById(R.id.guess_comment_list_view);
		listView.setAdapter(commentAdapter);
		commentContent = (EditText) findViewById(R.id.guess_comment_content);
		findViewById(R.id.guess_comment_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentText = commentContent.getText().toString().trim();
				// An empty or blank text sends nothing, but the reset below still runs.
				if (!StringUtil.isEmpty(contentText)) {
					Comment comment = new Comment();
					// The comment is built locally from the cached user so it shows at once,
					// before the server answers.
					comment.setNickname(Cache.getInstance().getUser().getNickName());
					comment.setPortraitUrl(Cache.getInstance().getUser().getPortraitURL());
					comment.setCreateTime(System.currentTimeMillis());
					comment.setComment(contentText);
					comment.setGuessId(guessId);
					// The tag holds the position of the comment replied to.
					Integer position = (Integer) commentContent.getTag();
					// The tag is only set by a row tap, so a null tag means a top-level comment.
					if (position != null) {
						Comment parent = commentAdapter.comments.get(position);
						comment.setParentId(parent.getCommentId());
						comment.setParentNickname(parent.getNickname());
						commentContent.setTag(null);
					}
					// The comment goes to index 0 because the list is newest first and older pages
					// are appended at the end.
					commentAdapter.comments.add(0, comment);
					commentAdapter.notifyDataSetChanged();
					// The request is sent after the row is shown; on failure, this same object is
					// removed again.
					addComment(comment);
				}
				// This reset runs whether or not anything was sent: it clears any reply target,
				// restores the default hint and hides the keyboard.
				commentContent.setText(null);
				commentContent.setTag(null);
				commentContent.setHint(R.string.guess_comment_default_hint);
				commentContent.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
			}
		});
		// Flag 0 with no time asks for the newest page, which replaces the list.
		getGuessComment((byte) 0, null);
	}

	/**
	 * Flag 0 loads the newest comments, flag 1 the ones older than createTime.
	 */
	private void getGuessComment(final byte flag, Long createTime) {
		logic.getGuessComment(flag, createTime, guessId, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				// This ends the loading state begun by startLoading after the request was issued.
				stopLoading();
				List<Comment> newData = ((GuessEventArgs) args).getComments();
				// A failed or empty answer leaves the list as it was. A successful flag 0 answer
				// replaces it, and a flag 1 answer appends older comments at the end.
				if (((StatusEventArgs) args).getErrCode() == OperErrorCode.Success && newData != null) {
					if (flag == 0) {
						commentAdapter.comments.clear();
					}
					commentAdapter.comments.addAll(newData);
					commentAdapter.notifyDataSetChanged();
				} else if (flag == 1) {
					// A failed older load clears the guard, so binding the second-last row again
					// retries with the same time. A successful but empty answer keeps the guard,
					// so the end of the list is not asked for again.
					olderRequestTime = null;
				}
			}
		}));
		startLoading();
	}

	private void addComment(final Comment comment) {
		logic.addComment(comment, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				if (((StatusEventArgs) args).getErrCode() == OperErrorCode.Success) {
					newCommentNum++;
				} else {
					// This removes the row added in the send handler, since the server did not
					// take it.
					commentAdapter.comments.remove(comment);
					commentAdapter.notifyDataSetChanged();
				}
			}
		}));
	}

	@Override
	public void finish() {
		// Overriding finish puts the count in the result on every path that calls finish,
		// including the action bar's back icon.
		Intent data = new Intent();
		data.putExtra("comment_num", newCommentNum);
		setResult(RESULT_OK, data);
		super.finish();
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
		back.setImageResource(R.drawable.ic_common_back);
		actionBar.setTitle(R.string.title_guess_comment);
		iconLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The operation area is hidden but still takes its space.
		operationLayout.setVisibility(View.INVISIBLE);
	}

	private class CommentAdapter extends BaseAdapter {
		private List<Comment> comments = new ArrayList<Comment>();

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Comment comment = comments.get(position);
			// Rows are recycled, so every text, visibility and listener is set again on each bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_guess_comment_item, null);
			}
			ImageView portrait = (ImageView) convertView.findViewById(R.id.guess_comment_portrait);
			ImageManager.displayPortrait(comment.getPortraitUrl(), portrait);
			((TextView) convertView.findViewById(R.id.guess_comment_nickname)).setText(comment.getNickname());
			((TextView) convertView.findViewById(R.id.guess_comment_content)).setText(comment.getComment());
			((TextView) convertView.findViewById(R.id.guess_comment_create_time))
					.setText(DateTimeUtil.getTimeInterval(new Date(comment.getCreateTime())));
			View replyLayout = convertView.findViewById(R.id.guess_comment_reply_layout);
			// The reply label is hidden first because a recycled row may still have it visible
			// from an earlier reply.
			replyLayout.setVisibility(View.GONE);
			// A comment counts as a reply if it has either a parent id or a parent nickname.
			if (!StringUtil.isEmpty(comment.getParentId()) || !StringUtil.isEmpty(comment.getParentNickname())) {
				replyLayout.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.guess_comment_parent_nickname)).setText(comment.getParentNickname());
			}
			portrait.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), SearchUserDetailActivity.class);
					i.putExtra("user_id", comment.getUserId());
					startActivity(i);
				}
			});
			// The second last row asks for the older comments.
			if (position == getCount() - 2) {
				Long lastTime = comments.get(getCount() - 1).getCreateTime();
				if (!lastTime.equals(olderRequestTime)) {
					olderRequestTime = lastTime;
					getGuessComment((byte) 1, lastTime);
				}
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commentContent.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(commentContent, 0);
					commentContent.setHint(getString(R.string.guess_reply) + comment.getNickname());
					// The send button reads this position when the reply is sent.
					commentContent.setTag(position);
				}
			});
			return convertView;
		}
	}
}
