/*
 * Runs a search screen over three kinds of results (users, guesses and topics) shown in one list
 * view, whose adapter is swapped to match the kind picked in a drop-down popup. The integer
 * mSearchCurrentKind (0 user, 1 guess, 2 topic) is the shared state that the keyboard search
 * action, doSearch, the item-click handler, the load-more hook and the popup all branch on. Each
 * search goes through the SquareSearch logic object from LogicFactory; its callback replaces the
 * matching backing list and notifies that list's adapter, while load-more for guesses and topics
 * appends instead. Each adapter is built on one of the three activity lists, so editing a list in
 * place and then notifying its adapter is how the screen updates. An incoming search_keyword extra
 * forces a user search on open and locks the kind picker.
 */
package com.zaldefen.guess.business.square.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.GeneralSwipeListView;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.SquareSearchEntity;
import com.zaldefen.guess.business.common.module.Topic;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.square.logic.SquareSearchLogic;
import com.zaldefen.guess.business.square.logic.event.SquareEventArgs;
import com.zaldefen.guess.business.store.ui.component.RoundCornerImageView;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SquareSearchActivity extends BaseActivity {
	private EditText mSearchKeyword;
	private LinearLayout mSearchKindLayout, mSearchResetLayout;
	private ImageView mSearchKindImage, mSearchReset;
	private TextView mSearchCancel, mSearchKind;
	private GeneralSwipeListView mSearchListView;

	private SearchUserAdapter mSearchUserAdapter;
	private SearchGuessAdapter mSearchGuessAdapter;
	private SearchTopicAdapter mSearchTopicAdapter;

	private RelativeLayout mSearchTip;

	/**
	 * Grade threshold for the VIP badge: a user row shows the flag only when the grade is strictly
	 * above 1, so grade 2 shows it and grade 1 does not.
	 */
	private static final int COMMON_USER_LEVEL = 1;

	/**
	 * Keyword passed in by the launching intent; when it is null or empty the screen opens idle on
	 * the user kind.
	 */
	private String searchKeyWord;

	/**
	 * Selected result kind: 0 users, 1 guesses, 2 topics. It starts at 0 to match the user adapter
	 * installed in onCreate, and afterwards only the popup's onClick changes it, apart from
	 * onCreate resetting it to 0 for a launch keyword.
	 */
	private int mSearchCurrentKind = 0;

	/**
	 * Backing lists for the three adapters; the adapters keep these same list objects, so search
	 * callbacks clear and fill them in place rather than assigning new lists.
	 */
	private List<User> mSearchUserList = new ArrayList<User>();
	private List<Guess> mSearchGuessList = new ArrayList<Guess>();
	private List<Topic> mSearchTopicList = new ArrayList<Topic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_search);
		searchKeyWord = getIntent().getStringExtra("search_keyword");
		mSearchCancel = (TextView) findViewById(R.id.square_search_cancel);
		mSearchKind = (TextView) findViewById(R.id.square_search_kind);
		mSearchReset = (ImageView) findViewById(R.id.square_search_reset);
		mSearchKeyword = (EditText) findViewById(R.id.square_search_keyword);
		mSearchKindLayout = (LinearLayout) findViewById(R.id.square_search_kind_layout);
		mSearchResetLayout = (LinearLayout) findViewById(R.id.square_search_reset_layout);
		mSearchKindImage = (ImageView) findViewById(R.id.square_search_kind_image);
		mSearchListView = (GeneralSwipeListView) findViewById(R.id.square_search_item_list);
		mSearchTip = (RelativeLayout) findViewById(R.id.square_search_tip);

		mSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 隐藏软键盘
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						SquareSearchActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Only the IME search key triggers a query; other actions just close the keyboard.
				// A keyword that is blank after trimming sends nothing, but the untrimmed text is
				// what gets sent, so " cat " goes out with its spaces.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					switch (mSearchCurrentKind) {
					case 0:
						if (!TextUtils.isEmpty(mSearchKeyword.getText().toString().trim())) {
							doSearch(mSearchKeyword.getText().toString(), null);
						}
						break;
					// Guess and topic searches take a request object instead of a bare keyword;
					// this first page asks for 10 items and sets no order number, unlike the
					// paging requests in getMoreGuess and getMoreTopic.
					case 1:
					case 2:
						final SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
						squareSearchEntity.setKeyWord(mSearchKeyword.getText().toString());
						squareSearchEntity.setSize(10);
						if (!TextUtils.isEmpty(mSearchKeyword.getText().toString().trim())) {
							doSearch(null,squareSearchEntity);
						}
						break;
					default:
						break;
					}
				}
				// Returning false lets the framework still apply its own handling of the editor
				// action.
				return false;
			}
		});

		mSearchKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear button only while the field holds at least one character, so
				// typing "a" reveals it and deleting back to empty hides it again.
				if (!TextUtils.isEmpty(s)) {
					mSearchReset.setVisibility(View.VISIBLE);
				} else {
					mSearchReset.setVisibility(View.GONE);
				}
			}
		});

		// Clearing resets the field and empties all three result lists, not just the shown kind,
		// so switching kind afterwards also shows an empty list. It relies on the adapters created
		// further down in onCreate, which holds because clicks arrive only after onCreate returns.
		mSearchResetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchKeyword.setText("");
				mSearchUserList.clear();
				mSearchUserAdapter.notifyDataSetChanged();
				mSearchGuessList.clear();
				mSearchGuessAdapter.notifyDataSetChanged();
				mSearchTopicList.clear();
				mSearchTopicAdapter.notifyDataSetChanged();
			}
		});
		
		mSearchKindLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh popup is built on each tap; its constructor reads mSearchCurrentKind to
				// highlight the current choice, and its clicks change the kind and the adapter.
				SquareSearchKindWindow squareSearchKindWindow = new SquareSearchKindWindow(getActivity(),
						R.layout.layout_square_search_pop, v);
				// 显示在搜索类型下面
				squareSearchKindWindow.showAsDropDown(mSearchKind);
			}
		});

		mSearchCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each adapter wraps the matching activity list directly; the user adapter is installed
		// first because mSearchCurrentKind starts at 0.
		mSearchUserAdapter = new SearchUserAdapter(this, R.layout.layout_square_search_user_item, mSearchUserList);
		mSearchGuessAdapter = new SearchGuessAdapter(this, R.layout.layout_square_search_guess_item, mSearchGuessList);
		mSearchTopicAdapter = new SearchTopicAdapter(this, R.layout.layout_square_topic_list_item, mSearchTopicList);
		mSearchListView.setAdapter(mSearchUserAdapter);
		// Pull-down refresh only ends the refresh state without reloading. Reaching the end of the
		// list fetches more, and only for guesses and topics, since user results have no paging
		// here.
		mSearchListView.setonRefreshListener(new GeneralSwipeListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mSearchListView.onRefreshComplete();
			}

			@Override
			public void toLastRefresh() {
				switch(mSearchCurrentKind){
				case 1:
					getMoreGuess();
					break;
				case 2:
					getMoreTopic();
					break;
				}
				
			}
		});

		// 监听项目具体选项
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row is read from the parent's adapter, whose item type follows
				// mSearchCurrentKind, so each case's cast matches the adapter the popup installed
				// for that kind.
				switch (mSearchCurrentKind) {
				case 0:
					User user = (User) parent.getAdapter().getItem(position);
					// 跳转到搜索用户详情
					Intent i = new Intent(getActivity(), SearchUserDetailActivity.class);
					i.putExtra("user_id", user.getUserId());
					startActivity(i);
					break;
				case 1:
					Guess currentGuess = (Guess) parent.getAdapter().getItem(position);
					Intent intent = new Intent(getActivity(), GuessDetailForSquareActivity.class);
					// The guess detail screen receives the fixed type value 5 together with the
					// guess id.
					intent.putExtra("guess_type_key", 5);
					intent.putExtra("guess_id_key", currentGuess.getGuessId());
					getActivity().startActivity(intent);
					break;
				case 2:
					Topic topic = (Topic) parent.getAdapter().getItem(position);
					Intent topicIntent = new Intent(getActivity(), SquareTopicDetailActivity.class);
					// The whole Topic object is passed as an extra, so Topic must be Parcelable or
					// Serializable for this putExtra overload to compile.
					topicIntent.putExtra("topic", topic);
					startActivity(topicIntent);
					break;
				}

			}
		});

		// When launched with a keyword, the screen is fixed to user search. The kind picker is
		// disabled, the keyword is filled in with the cursor at its end ("tom" puts it at 3), and
		// the search runs right away without waiting for the search key.
		if (!TextUtils.isEmpty(searchKeyWord)) {
			mSearchKindLayout.setEnabled(false);
			mSearchCurrentKind = 0;
			mSearchKeyword.setText(searchKeyWord);
			mSearchKeyword.setSelection(searchKeyWord.length());
			doSearch(searchKeyWord,null);

		}

	}

	/**
	 * Runs the first-page query for the current kind. Kind 0 uses keyWord and ignores the entity;
	 * kinds 1 and 2 use the entity and ignore keyWord. On success the matching list is replaced
	 * with the returned page and the no-result tip is hidden. On any other error code the list is
	 * emptied and the tip shown, so a failed search leaves no old rows on screen. Callers must
	 * pass the argument that the current kind reads, or the logic receives null.
	 */
	public void doSearch(String keyWord, SquareSearchEntity squareSearchEntity) {
		switch (mSearchCurrentKind) {
		case 0:
			SquareSearchLogic userLogic = (SquareSearchLogic) LogicFactory.self().get(LogicFactory.Type.SquareSearch);
			userLogic.searchUser(keyWord, createUIEventListener(new EventListener() {

				public void onEvent(EventId id, EventArgs args) {
					final SquareEventArgs eventArgs = (SquareEventArgs) args;
					final OperErrorCode errorCode = eventArgs.getErrCode();
					if (errorCode == OperErrorCode.Success) {
						// Clearing and then calling addAll keeps the adapter's own list object
						// while replacing its content.
						mSearchUserList.clear();
						mSearchUserList.addAll(eventArgs.getUserList());
						mSearchUserAdapter.notifyDataSetChanged();
						mSearchTip.setVisibility(View.GONE);
					} else {
						mSearchUserList.clear();
						mSearchUserAdapter.notifyDataSetChanged();
						mSearchTip.setVisibility(View.VISIBLE);
					}
				}
			}));
			break;
		case 1:
			SquareSearchLogic guessLogic = (SquareSearchLogic) LogicFactory.self().get(LogicFactory.Type.SquareSearch);
			guessLogic.searchGuess(squareSearchEntity, createUIEventListener(new EventListener() {

				public void onEvent(EventId id, EventArgs args) {
					final SquareEventArgs eventArgs = (SquareEventArgs) args;
					final OperErrorCode errorCode = eventArgs.getErrCode();
					if (errorCode == OperErrorCode.Success) {
						mSearchGuessList.clear();
						mSearchGuessList.addAll(eventArgs.getGuessList());
						mSearchGuessAdapter.notifyDataSetChanged();
						mSearchTip.setVisibility(View.GONE);
					} else {
						mSearchGuessList.clear();
						mSearchGuessAdapter.notifyDataSetChanged();
						mSearchTip.setVisibility(View.VISIBLE);
					}
				}
			}));
			break;
		case 2:
			SquareSearchLogic topicLogic = (SquareSearchLogic) LogicFactory.self().get(LogicFactory.Type.SquareSearch);
			topicLogic.searchTopic(squareSearchEntity, createUIEventListener(new EventListener() {

				public void onEvent(EventId id, EventArgs args) {
					final SquareEventArgs eventArgs = (SquareEventArgs) args;
					final OperErrorCode errorCode = eventArgs.getErrCode();
					if (errorCode == OperErrorCode.Success) {
						mSearchTopicList.clear();
						mSearchTopicList.addAll(eventArgs.getTopicList());
						mSearchTopicAdapter.notifyDataSetChanged();
						mSearchTip.setVisibility(View.GONE);
					} else {
						mSearchTopicList.clear();
						mSearchTopicAdapter.notifyDataSetChanged();
						mSearchTip.setVisibility(View.VISIBLE);
					}
				}
			}));
			break;
		default:
			// Any other kind value only shows a toast; the shown code sets the kind only to 0, 1
			// or 2.
			Alert.Toast("others");
			break;
		}
	}

	/**
	 * Binds user rows with the view-holder pattern. A new row inflates the layout and caches its
	 * child views in a UserHolder tag, while a recycled row reuses them, so every bind must set
	 * each view's state explicitly.
	 */
	private class SearchUserAdapter extends ArrayAdapter<User> {
		private int resourceId;
		/**
		 * Holds only the item of the latest getView call; it is overwritten for every row bound.
		 */
		private User currentUser;

		public SearchUserAdapter(Context context, int resource, List<User> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			UserHolder userHolder;
			currentUser = getItem(position);
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				userHolder = new UserHolder();
				userHolder.userName = (TextView) view.findViewById(R.id.square_search_user_name);
				userHolder.userGender = (ImageView) view.findViewById(R.id.square_search_user_gender);
				userHolder.userPortrait = (CircleImageView) view.findViewById(R.id.square_search_user_portrait);
				userHolder.latestGuess = (TextView) view.findViewById(R.id.square_search_user_guess);
				userHolder.addUser = (TextView) view.findViewById(R.id.square_search_user_add);
				userHolder.addDoneUser = (TextView) view.findViewById(R.id.square_search_user_add_done);
				userHolder.paddingLayout = (LinearLayout) view.findViewById(R.id.square_search_user_padding_layout);
				userHolder.userVipFlag = (ImageView) view.findViewById(R.id.square_search_user_vip_flag);
				view.setTag(userHolder);
			} else {
				view = convertView;
				userHolder = (UserHolder) view.getTag();
			}

			if (currentUser.getGrade() > COMMON_USER_LEVEL) {
				userHolder.userVipFlag.setVisibility(View.VISIBLE);
			} else {
				userHolder.userVipFlag.setVisibility(View.GONE);
			}

			// Both friend buttons are hidden at the start of each bind, so a recycled row never
			// carries another user's button state.
			userHolder.addDoneUser.setVisibility(View.GONE);
			userHolder.addUser.setVisibility(View.GONE);

			userHolder.userName.setText(currentUser.getNickName());
			// Gender 1 selects the male icon; any other value, including 0, shows the female icon.
			userHolder.userGender.setImageResource(currentUser.getGender() == 1 ? R.drawable.ic_info_male_down
					: R.drawable.ic_info_female_down);
			userHolder.userPortrait.setUser(currentUser);

			ImageManager.displayPortrait(currentUser.getPortraitURL(), userHolder.userPortrait);

			userHolder.latestGuess.setText(currentUser.getContent());

			String userId = Cache.getInstance().getUser().getUserId();
			if (userId.equals(currentUser.getUserId())) {
				userHolder.addUser.setVisibility(View.GONE);
			} else {
				userHolder.addUser.setVisibility(View.GONE);
			}

			// The click listener captures this row's holder and user in finals, because
			// currentUser is overwritten when the next row binds and would name the wrong user by
			// the time the tap arrives.
			final UserHolder holder = userHolder;
			final User rowUser = currentUser;
			userHolder.addUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping hides the add button at once, logs an add_friend analytics event and
					// calls the user logic with this row's user id. The done label is shown when
					// any event comes back, whatever its error code.
					holder.addUser.setVisibility(View.GONE);
					// 增加发送记录
					MobclickAgent.onEvent(getActivity(), "add_friend");
					UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
					logic.getFriendApplyList(rowUser.getUserId(), new EventListener() {

						@Override
						public void onEvent(EventId id, EventArgs args) {
							holder.addDoneUser.setVisibility(View.VISIBLE);

						}
					});
				}
			});
			return view;
		}

		class UserHolder {
			TextView userName, addUser, addDoneUser, latestGuess;
			ImageView userGender, userVipFlag;
			CircleImageView userPortrait;
			LinearLayout paddingLayout;
		}

	}

	/**
	 * Binds guess rows, reusing convertView and its GuessHolder tag in the same way as the user
	 * adapter, and resetting every view per bind because rows are recycled.
	 */
	private class SearchGuessAdapter extends ArrayAdapter<Guess> {
		private int resourceId;
		private ViewGroup.LayoutParams imageParams;
		private Guess currentGuess;

		public SearchGuessAdapter(Context context, int resource, List<Guess> objects) {
			super(context, resource, objects);
			resourceId = resource;
			imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GuessHolder holder;
			currentGuess = getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
				holder = new GuessHolder();

				holder.guessPic = (ImageView) convertView.findViewById(R.id.guess_list_item_pic);
				holder.portrait = (CircleImageView) convertView.findViewById(R.id.guess_list_item_portrait);
				holder.nickName = (TextView) convertView.findViewById(R.id.guess_list_item_nick_name);
				holder.gender = (ImageView) convertView.findViewById(R.id.guess_list_item_gender);
				holder.guessTitle = (TextView) convertView.findViewById(R.id.guess_list_item_content);
				holder.joinText = (TextView) convertView.findViewById(R.id.guess_list_item_join_text);
				holder.hotPicContainer = (LinearLayout) convertView.findViewById(R.id.guess_item_hot_pic_container);

				convertView.setTag(holder);

			} else {
				holder = (GuessHolder) convertView.getTag();
			}

			// A price type of 1 always shows the gold icon. Otherwise the thumbnail is loaded,
			// with a fixed placeholder drawable when the URL is empty.
			if (currentGuess.getPriceType() == 1) {
				holder.guessPic.setImageResource(R.drawable.ic_guess_list_item_gold);
			} else {
				if (StringUtil.isEmpty(currentGuess.getThumbnailUrl())) {
					holder.guessPic.setImageResource(R.drawable.img_user_welcome_3);
				} else {
					ImageManager.displayImageDefault(currentGuess.getThumbnailUrl(), holder.guessPic);
				}
			}

			holder.nickName.setText(currentGuess.getNickname());

			ImageManager.displayPortrait(currentGuess.getPortraitUrl(), holder.portrait);

			if (currentGuess.getGender() == 1) {
				holder.gender.setImageResource(R.drawable.ic_guess_list_item_male);
			} else {
				holder.gender.setImageResource(R.drawable.ic_guess_list_item_female);
			}

			int isInvited = currentGuess.getIsInvited();
			// Title precedence: a topic name wins and is wrapped in "#", so topic Cats shows
			// #Cats#. Without a topic, an invited guess (isInvited 1) shows the poster's nickname
			// with a fixed invitation suffix; otherwise the guess content is shown.
			if (!StringUtil.isEmpty(currentGuess.getTopicName())) {
				holder.guessTitle.setText("#" + currentGuess.getTopicName() + "#");
			} else {
				if (isInvited == 1) {
					holder.guessTitle.setText(new StringBuilder(currentGuess.getNickname()).append("@了你,快去猜吧~"));
				} else {
					holder.guessTitle.setText(currentGuess.getContent());
				}
			}
			holder.joinText.setText(String.valueOf(currentGuess.getParticipantNum()));
			// The icon strip is emptied first because a recycled row still holds the previous
			// guess's icons; without this, icons would pile up while scrolling.
			holder.hotPicContainer.removeAllViews();
			int hotNum = currentGuess.getStarNum();

			// One icon more than the star count is added, so starNum 0 gives 1 icon and starNum 3
			// gives 4, each with a right margin of 4 dp converted to pixels.
			for (int i = 0; i < hotNum + 1; i++) {
				ImageView hotImage = new ImageView(getActivity());
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				para.setMargins(0, 0, UIUtil.dip2px(getActivity(), 4), 0);
				para.gravity = Gravity.RIGHT;
				hotImage.setLayoutParams(para);
				hotImage.setImageResource(R.drawable.ic_guess_list_item_join);
				holder.hotPicContainer.addView(hotImage);
			}

			// Rows are drawn in a software layer only on platform versions below 16.
			if (Build.VERSION.SDK_INT < 16) {
				convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			return convertView;
		}

		class GuessHolder {

			private ImageView guessPic;
			private CircleImageView portrait;
			private TextView nickName;
			private ImageView gender;
			private TextView guessTitle;
			private TextView joinText;
			private LinearLayout hotPicContainer;

		}

	}

	/**
	 * Binds topic rows with the same holder reuse, loading the cover image by URL and showing the
	 * name between "#" marks, so Travel becomes #Travel#.
	 */
	private class SearchTopicAdapter extends ArrayAdapter<Topic> {
		private int resourceId;
		private Topic currentTopic;

		public SearchTopicAdapter(Context context, int resource, List<Topic> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TopicHolder topicHolder;
			currentTopic = getItem(position);
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				topicHolder = new TopicHolder();
				topicHolder.topicImage = (RoundCornerImageView) view
						.findViewById(R.id.square_topic_background);
				topicHolder.topicTitle = (TextView) view.findViewById(R.id.square_topic_title);
				topicHolder.paddingLayout = (LinearLayout) view
						.findViewById(R.id.square_topic_padding_layout);
				view.setTag(topicHolder);
			} else {
				view = convertView;
				topicHolder = (TopicHolder) view.getTag();
			}
			ImageManager.displayImageDefault(currentTopic.getImageUrl(), topicHolder.topicImage);
			topicHolder.topicTitle.setText("#" + currentTopic.getTopicName() + "#");
			return view;
		}

		class TopicHolder {
			RoundCornerImageView topicImage;
			TextView topicTitle;
			LinearLayout paddingLayout;
		}

	}

	/**
	 * Drop-down listing the three kinds. Its clicks write mSearchCurrentKind and swap the list's
	 * adapter, and the arrow icon next to the kind label mirrors whether it is open.
	 */
	private class SquareSearchKindWindow extends PopupWindow implements View.OnClickListener {

		private View mView;

		private TextView mSearchKindUser, mSearchKindGuess, mSearchKindTopic;

		public SquareSearchKindWindow(Context context, int resId, View view) {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = mLayoutInflater.inflate(resId, null);

			mSearchKindUser = (TextView) mView.findViewById(R.id.square_search_kind_user);
			mSearchKindGuess = (TextView) mView.findViewById(R.id.square_search_kind_guess);
			mSearchKindTopic = (TextView) mView.findViewById(R.id.square_search_kind_topic);

			mSearchKindGuess.setOnClickListener(this);
			mSearchKindUser.setOnClickListener(this);
			mSearchKindTopic.setOnClickListener(this);

			// The arrow points down while the popup is open; the dismiss listener below turns it
			// back up.
			mSearchKindImage.setImageResource(R.drawable.ic_square_trangle_down);

			// Highlights the entry for the current kind in search_kind_text and shows the other
			// two in white.
			switch (mSearchCurrentKind) {
			case 0:
				mSearchKindUser.setTextColor(getResources().getColor(R.color.search_kind_text));
				mSearchKindGuess.setTextColor(getResources().getColor(R.color.white));
				mSearchKindTopic.setTextColor(getResources().getColor(R.color.white));
				break;
			case 1:
				mSearchKindUser.setTextColor(getResources().getColor(R.color.white));
				mSearchKindGuess.setTextColor(getResources().getColor(R.color.search_kind_text));
				mSearchKindTopic.setTextColor(getResources().getColor(R.color.white));
				break;
			case 2:
				mSearchKindUser.setTextColor(getResources().getColor(R.color.white));
				mSearchKindGuess.setTextColor(getResources().getColor(R.color.white));
				mSearchKindTopic.setTextColor(getResources().getColor(R.color.search_kind_text));
				break;
			}

			// The interceptor returns false for every touch, so touches go on to the normal popup
			// handling.
			this.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mSearchKindImage.setImageResource(R.drawable.ic_square_trangle_up);
				}
			});

			// Measuring before setContentView gives the content view its natural size ahead of the
			// wrap-content width and height set below.
			caculateView(mView);

			this.setContentView(mView);
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Outside touch and focus, together with the transparent ColorDrawable background, let
			// a tap outside the popup or the back key close it.
			this.setOutsideTouchable(true);
			this.setFocusable(true);
			ColorDrawable mDrawable = new ColorDrawable(0);
			this.setBackgroundDrawable(mDrawable);

		}

		/**
		 * Selecting a kind recolours the entries, copies the chosen entry's text into the kind
		 * label, stores the kind and installs that kind's adapter. It does not run a new search,
		 * so the list shows whatever that kind last loaded, which stays empty until a search of
		 * that kind succeeds. The popup then closes if it is still showing.
		 */
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.square_search_kind_user:
				mSearchKindUser.setTextColor(getResources().getColor(R.color.search_kind_text));
				mSearchKindGuess.setTextColor(getResources().getColor(R.color.white));
				mSearchKindTopic.setTextColor(getResources().getColor(R.color.white));
				mSearchKind.setText(mSearchKindUser.getText());
				mSearchCurrentKind = 0;
				mSearchListView.setAdapter(mSearchUserAdapter);
				break;

			case R.id.square_search_kind_guess:
				mSearchKindUser.setTextColor(getResources().getColor(R.color.white));
				mSearchKindGuess.setTextColor(getResources().getColor(R.color.search_kind_text));
				mSearchKindTopic.setTextColor(getResources().getColor(R.color.white));
				mSearchKind.setText(mSearchKindGuess.getText());
				mSearchCurrentKind = 1;
				mSearchListView.setAdapter(mSearchGuessAdapter);
				break;

			case R.id.square_search_kind_topic:
				mSearchKindUser.setTextColor(getResources().getColor(R.color.white));
				mSearchKindGuess.setTextColor(getResources().getColor(R.color.white));
				mSearchKindTopic.setTextColor(getResources().getColor(R.color.search_kind_text));
				mSearchKind.setText(mSearchKindTopic.getText());
				mSearchCurrentKind = 2;
				mSearchListView.setAdapter(mSearchTopicAdapter);
				break;
			}
			if (isShowing()) {
				dismiss();
			}
		}

		private void caculateView(View mView) {
			// Both specs are UNSPECIFIED with size 0, which sets no limit, so the view reports the
			// size it wants.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mView.measure(w, h);
		}

		/**
		 * Writes the alpha into the window attributes and applies them to the activity's window: 1
		 * leaves it opaque, and lower values make it more translucent.
		 */
		private void setParentBG(float alpha) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = alpha;
			getActivity().getWindow().setAttributes(lp);
		}

	}
	
	/**
	 * Loads the next page of guesses and appends it to the rows already shown. The request uses
	 * order type 1, asks for 10 items and sends the order number of the last loaded guess as the
	 * point to continue from, so the list must hold at least one guess when this runs; with 10
	 * guesses loaded it reads index 9. Nothing is sent when the field is blank after trimming.
	 */
	private void getMoreGuess() {
		final SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
		squareSearchEntity.setOrderBy(1);
		squareSearchEntity.setOrderNum(mSearchGuessList.get(mSearchGuessList.size() - 1).getOrderNum());
		squareSearchEntity.setSize(10);
		// The keyword is read again from the field, so text edited since the first search pages
		// under the new keyword.
		squareSearchEntity.setKeyWord(mSearchKeyword.getText().toString());
		if (!TextUtils.isEmpty(mSearchKeyword.getText().toString().trim())) {
			SquareSearchLogic logic = (SquareSearchLogic) LogicFactory.self().get(LogicFactory.Type.SquareSearch);
			logic.searchGuess(squareSearchEntity, createUIEventListener(new EventListener() {
				@Override
				public void onEvent(EventId id, EventArgs args) {
					SquareEventArgs eventArgs = (SquareEventArgs) args;
					OperErrorCode errCode = eventArgs.getErrCode();
					if (errCode == OperErrorCode.Success) {
						// A page is added to the existing rows rather than replacing them, and the
						// list's refresh state is then completed.
						mSearchGuessList.addAll(eventArgs.getGuessList());
						mSearchGuessAdapter.notifyDataSetChanged();
						mSearchListView.onRefreshComplete();
					}
				}
			}));
		}
	}
	
	/**
	 * Applies the same paging as getMoreGuess to topics: the last topic's order number is sent
	 * with size 10, order type 1 and the current field text, and a successful page is appended to
	 * mSearchTopicList.
	 */
	private void getMoreTopic() {
		final SquareSearchEntity squareSearchEntity = new SquareSearchEntity();
		squareSearchEntity.setOrderBy(1);
		squareSearchEntity.setOrderNum(mSearchTopicList.get(mSearchTopicList.size() - 1).getOrderNum());
		squareSearchEntity.setSize(10);
		squareSearchEntity.setKeyWord(mSearchKeyword.getText().toString());
		if (!TextUtils.isEmpty(mSearchKeyword.getText().toString().trim())) {
			SquareSearchLogic logic = (SquareSearchLogic) LogicFactory.self().get(LogicFactory.Type.SquareSearch);
			logic.searchTopic(squareSearchEntity, createUIEventListener(new EventListener() {
				@Override
				public void onEvent(EventId id, EventArgs args) {
					SquareEventArgs eventArgs = (SquareEventArgs) args;
					OperErrorCode errCode = eventArgs.getErrCode();
					if (errCode == OperErrorCode.Success) {
						mSearchTopicList.addAll(eventArgs.getTopicList());
						mSearchTopicAdapter.notifyDataSetChanged();
						mSearchListView.onRefreshComplete();
					}
				}
			}));
		}
	}

}
