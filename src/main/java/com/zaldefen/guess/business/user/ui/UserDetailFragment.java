/*
 * Fills a profile screen for another user from an OtherUserInfo handed in through the fragment
 * arguments. All views are found and filled once in onCreateView. That fills in the identity,
 * balances, medals and tags, follow/fans avatar rows, and two guess cards. The add-friend, follow
 * and unfollow buttons switch state at once and then call UserLogic, taken from LogicFactory. An
 * unfinished guess starts a per-second CustomCountDownTimer. Those timers are kept in fields so
 * that onStop can cancel them. mUserID is set while the screen is built and read later by the
 * follow and fans click handlers.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.CircleImageView;
import com.zaldefen.guess.business.common.component.LabelViewGroup;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.OtherUserInfo;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.main.ui.zxing.Generatectivity;
import com.zaldefen.guess.business.main.ui.zxing.QRGenerateUtil;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The view fields are assigned once in onCreateView and are only valid after it has run.
 */
public class UserDetailFragment extends BaseFragment {
	private View mView;
	private ImageView mUserDetailPortrait;
	private String mUserID;
	private TextView mUserDetailNickname;
	private LinearLayout mUserDetailAgeGenderLayout;
	private TextView mUserDetailAge;
	private ImageView mUserDetailGender;
	private TextView mUserDetailLevel;
	private TextView mUserDetailDiamond;
	private TextView mUserDetailBeans;
	private LinearLayout mUserDetailFollowUser;
	private LinearLayout mUserDetailAddFriend;
	private LinearLayout mUserDetailHonorLayout;
	private LinearLayout mUserDetailFollowLayout;
	private TextView mUserDetailFollowNum;
	private LinearLayout mUserDetailFansLayout;
	private TextView mUserDetailFansNum;
	private LinearLayout mUserDetailPublishGuessLayout;
	private TextView mUserDetailPublishGuessNum;
	private LinearLayout mUserDetailJoinGuessLayout;
	private TextView mUserDetailJoinGuessNum;
	private LinearLayout mUserDetailIsFriend;
	private LinearLayout mUserDetailFollowEnter;
	private LinearLayout mUserDetailFansEnter;
	private ImageView qrCodeImage;
	private LinearLayout mUserDetailBack;
	private LinearLayout mUserDetailTagLayout;
	private LinearLayout mUserDetailCancelFollow;
	private OtherUserInfo mUserDetailUserInfo;
	private RelativeLayout mUserDetailFollowContainer;
	private RelativeLayout mUserDetailFansContainer;
	/**
	 * Users whose grade is above this value get the VIP flag and the follow/unfollow buttons;
	 * grade 1 or lower hides both buttons.
	 */
	private static final int COMMON_USER_LEVEL = 1;
	/**
	 * Each timer stays null unless its guess exists and reports isFinish 0, which is why onStop
	 * checks for null.
	 */
	private CustomCountDownTimer publishCountDownTimer;
	private CustomCountDownTimer joinCountDownTimer;
	private ImageView mUserVipFlag;
	/**
	 * Caps how many avatars the follow and fans rows show; the count labels still show the full
	 * totals.
	 */
	private static final int VIEW_MAX_NUM = 5;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view and the framework attaches
		// it.
		mView = inflater.inflate(R.layout.fragment_user_detail, container,
				false);
		mUserDetailPortrait = (ImageView) mView
				.findViewById(R.id.user_detail_portrait);
		mUserDetailNickname = (TextView) mView
				.findViewById(R.id.user_detail_nickname);
		mUserDetailAge = (TextView) mView.findViewById(R.id.user_detail_age);
		mUserDetailGender = (ImageView) mView
				.findViewById(R.id.user_detail_gender);
		mUserDetailAgeGenderLayout = (LinearLayout) mView
				.findViewById(R.id.user_detail_gender_layout);
		mUserDetailLevel = (TextView) mView.findViewById(R.id.user_detail_level);
		mUserDetailDiamond = (TextView) mView
				.findViewById(R.id.user_detail_diamond);
		mUserDetailBeans = (TextView) mView.findViewById(R.id.user_detail_beans);
		mUserDetailFollowUser = (LinearLayout) mView
				.findViewById(R.id.user_detail_follow_user);
		mUserDetailAddFriend = (LinearLayout) mView
				.findViewById(R.id.user_detail_add_friend);
		mUserDetailHonorLayout = (LinearLayout) mView
				.findViewById(R.id.user_detail_honor_container);
		mUserDetailTagLayout = (LinearLayout) mView
				.findViewById(R.id.user_detail_tag_container);
		mUserDetailFollowLayout = (LinearLayout) mView
				.findViewById(R.id.user_detail_following_layout);
		mUserDetailFollowContainer = (RelativeLayout) mView
				.findViewById(R.id.user_detail_following_container);
		mUserDetailFollowEnter = (LinearLayout) mView
				.findViewById(R.id.user_detail_follow_enter);
		// Opens UserFollowFansActivity with type 1 for the follow list. mUserID is read when the
		// click happens, by which time it has been set below.
		mUserDetailFollowContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserFollowFansActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("user_id", mUserID);
				startActivity(intent);
			}
		});
		mUserDetailFollowNum = (TextView) mView
				.findViewById(R.id.user_detail_follow_num);
		mUserDetailFansLayout = (LinearLayout) mView
				.findViewById(R.id.user_detail_fans_layout);
		mUserDetailFansContainer = (RelativeLayout) mView
				.findViewById(R.id.user_detail_fans_container);
		mUserDetailFansEnter = (LinearLayout) mView
				.findViewById(R.id.user_detail_fans_enter);
		// Same screen as the follow row but with type 2, the fans list.
		mUserDetailFansContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserFollowFansActivity.class);
				intent.putExtra("user_id", mUserID);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		mUserDetailFansNum = (TextView) mView
				.findViewById(R.id.user_detail_fans_num);
		mUserDetailPublishGuessLayout = (LinearLayout) mView
				.findViewById(R.id.user_detail_publish_guess_container);
		mUserDetailPublishGuessNum = (TextView) mView
				.findViewById(R.id.user_detail_publish_guess_num);
		mUserDetailJoinGuessLayout = (LinearLayout) mView
				.findViewById(R.id.user_detail_join_guess_container);
		mUserDetailJoinGuessNum = (TextView) mView
				.findViewById(R.id.user_detail_join_guess_num);
		qrCodeImage = (ImageView) mView.findViewById(R.id.img_qr_code);
		mUserDetailIsFriend = (LinearLayout) mView
				.findViewById(R.id.user_detail_is_friend);
		mUserDetailFollowUser = (LinearLayout) mView
				.findViewById(R.id.user_detail_follow_user);
		mUserDetailCancelFollow = (LinearLayout) mView
				.findViewById(R.id.user_detail_cancel_follow_user);
		mUserDetailBack = (LinearLayout) mView.findViewById(R.id.user_detail_back);
		mUserVipFlag = (ImageView) mView.findViewById(R.id.user_vip_flag);
		mUserDetailBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Requires arguments holding an OtherUserInfo under this key; without arguments,
		// getArguments() returns null and this line throws.
		OtherUserInfo otherUserInfo = (OtherUserInfo) getArguments().get(
				"USERDETAILE");
		final User user = otherUserInfo.getUser();
		this.mUserID = user.getUserId();
		// Final local copy of the id so that the anonymous QR listener below can capture it.
		final String userId = user.getUserId();
		ImageManager.displayPortrait(user.getPortraitURL(),
				mUserDetailPortrait);
		mUserDetailNickname.setText(user.getNickName());
		// Hides the button when isFriend is 1 or when the profile belongs to the logged-in user in
		// Cache; Cache must already hold a user here.
		if (otherUserInfo.getIsFriend() == 1 || Cache.getInstance().getUser().getUserId().equals(user.getUserId())) {
			mUserDetailAddFriend.setVisibility(View.GONE);
		} else {
			// The listener is only installed when the button stays visible.
			mUserDetailAddFriend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The add-friend button is hidden and the friend marker shown at once. A
					// failed request shows the button again.
					MobclickAgent.onEvent(getActivity(), "add_friend");
					mUserDetailAddFriend.setVisibility(View.GONE);
					mUserDetailIsFriend.setVisibility(View.VISIBLE);
					final UserLogic logic = (UserLogic) LogicFactory.self().get(
							LogicFactory.Type.User);
					logic.getFriendApplyList(user.getUserId(),
							createUIEventListener(new EventListener() {
								@Override
								public void onEvent(EventId eventId,
										EventArgs eventArgs) {
									// Any error code other than Success undoes the change, so the
									// add-friend button and the friend marker return to how they
									// were before the click.
									if (((StatusEventArgs) eventArgs).getErrCode() != OperErrorCode.Success) {
										mUserDetailAddFriend.setVisibility(View.VISIBLE);
										mUserDetailIsFriend.setVisibility(View.GONE);
									}
								}
							}));
				}
			});
		}
		// For grades above COMMON_USER_LEVEL, the add-friend button is made INVISIBLE and disabled
		// whatever was decided above. It keeps its layout space, unlike GONE.
		if (user.getGrade() > COMMON_USER_LEVEL) {
			mUserVipFlag.setVisibility(View.VISIBLE);
			mUserDetailAddFriend.setVisibility(View.INVISIBLE);
			mUserDetailAddFriend.setEnabled(false);
			// Three cases apply. Already followed and not self shows only unfollow. Not followed
			// and not self shows only follow. Viewing one's own profile hides both.
			if (otherUserInfo.getIsConcern()>0&&!Cache.getInstance().getUser().getUserId().equals(user.getUserId())) {
				mUserDetailCancelFollow.setVisibility(View.VISIBLE);
				mUserDetailCancelFollow.setEnabled(true);
				mUserDetailFollowUser.setVisibility(View.INVISIBLE);
				mUserDetailFollowUser.setEnabled(false);
			} else if(!Cache.getInstance().getUser().getUserId().equals(user.getUserId())){
				mUserDetailCancelFollow.setVisibility(View.INVISIBLE);
				mUserDetailCancelFollow.setEnabled(false);
				mUserDetailFollowUser.setVisibility(View.VISIBLE);
				mUserDetailFollowUser.setEnabled(true);
			}else{
				mUserDetailCancelFollow.setVisibility(View.INVISIBLE);
				mUserDetailCancelFollow.setEnabled(false);
				mUserDetailFollowUser.setVisibility(View.INVISIBLE);
				mUserDetailFollowUser.setEnabled(false);
			}
		} else {
			mUserVipFlag.setVisibility(View.GONE);
			mUserDetailCancelFollow.setVisibility(View.INVISIBLE);
			mUserDetailCancelFollow.setEnabled(false);
			mUserDetailFollowUser.setVisibility(View.INVISIBLE);
			mUserDetailFollowUser.setEnabled(false);
		}
		// Both follow listeners are set in every case. The enabled flags set above decide whether
		// a button can fire.
		mUserDetailCancelFollow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the follow state before unconcernVip answers. The empty listener
				// ignores the result, so the buttons stay switched whatever the outcome.
				mUserDetailCancelFollow.setEnabled(false);
				mUserDetailCancelFollow.setVisibility(View.INVISIBLE);
				mUserDetailFollowUser.setVisibility(View.VISIBLE);
				mUserDetailFollowUser.setEnabled(true);
				final UserLogic logic = (UserLogic) LogicFactory.self().get(
						LogicFactory.Type.User);
				logic.unconcernVip(user.getUserId(),
						createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId eventId,
									EventArgs eventArgs) {
							}
						}));
			}
		});
		// Mirror of the unfollow handler. It logs an analytics event, switches to the unfollow
		// state at once, and calls concernVip with an empty listener.
		mUserDetailFollowUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "follow_vman");
				mUserDetailCancelFollow.setEnabled(true);
				mUserDetailCancelFollow.setVisibility(View.VISIBLE);
				mUserDetailFollowUser.setVisibility(View.INVISIBLE);
				mUserDetailFollowUser.setEnabled(false);
				final UserLogic logic = (UserLogic) LogicFactory.self().get(
						LogicFactory.Type.User);
				logic.concernVip(user.getUserId(),
						createUIEventListener(new EventListener() {
							@Override
							public void onEvent(EventId eventId,
									EventArgs eventArgs) {
							}
						}));
			}
		});
		// Gender 1 picks the male icon; any other value picks the female one. The badge background
		// below follows the same rule.
		mUserDetailGender
				.setImageResource(user.getGender() == 1 ? R.drawable.ic_user_detail_male
						: R.drawable.ic_user_detail_female);
		// Age is computed from the birthday by DateTimeUtil; the empty-string prefix turns the
		// number into text.
		mUserDetailAge.setText("" + DateTimeUtil.changeBirthdayToAge(user.getBirthday()));
		mUserDetailAgeGenderLayout
				.setBackgroundResource(user.getGender() == 1 ? R.drawable.shape_user_detail_gender_male_bg
						: R.drawable.shape_user_detail_gender_female_bg);
		// A user level of 3 displays as "LV.3".
		mUserDetailLevel.setText("LV." + user.getUserLevel());
		mUserDetailDiamond.setText(user.getDiamondBalance() + "");
		mUserDetailBeans.setText(user.getScoreBalance() + "");
		
		// The medal list goes straight to addHonorViewGroup, which calls size() on it, so it must
		// be non-null; the tag list may be null.
		addHonorViewGroup(otherUserInfo.getMedalList());
		addTagViewGroup(otherUserInfo.getTagList());

		mUserDetailFollowNum.setText(otherUserInfo.getConcernNum() + "");
		qrCodeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QR string is built at click time from the captured userId and passed to
				// Generatectivity under "common_qrcode_string".
				String qrcodeString = QRGenerateUtil.getUserRequestString(userId);
				Intent i = new Intent(getActivity(), Generatectivity.class);
				i.putExtra("common_qrcode_string", qrcodeString);
				startActivity(i);
			}
		});

		// A null list or an empty list hides the whole follow container.
		List<String> followUserList = otherUserInfo.getConcernUrlList();
		if (followUserList != null) {
			// The bound is the smaller of the list size and VIEW_MAX_NUM: 8 URLs give 5 avatars,
			// and 3 URLs give 3.
			for (int i = 0; i< (followUserList.size() >= VIEW_MAX_NUM?VIEW_MAX_NUM:followUserList.size()); i++) {
				mUserDetailFollowLayout
						.addView(createImageView(followUserList.get(i)));
			}
			if(followUserList.size() == 0){
				mUserDetailFollowContainer.setVisibility(View.GONE);
			}
		} else {
			mUserDetailFollowContainer.setVisibility(View.GONE);
		}
		// Fans row, built the same way as the follow row with the same cap and hiding rules.
		mUserDetailFansNum.setText(otherUserInfo.getFansNum() + "");
		List<String> fansUserList = otherUserInfo.getFansUrlList();
		if (fansUserList != null) {
			for (int i = 0; i<(fansUserList.size() >= VIEW_MAX_NUM?VIEW_MAX_NUM:fansUserList.size()); i++) {
				mUserDetailFansLayout
						.addView(createImageView(fansUserList.get(i)));
			}
			if(fansUserList.size() == 0){
				mUserDetailFansContainer.setVisibility(View.GONE);
			}
		} else {
			mUserDetailFansContainer.setVisibility(View.GONE);
		}
		mUserDetailPublishGuessNum
				.setText(otherUserInfo.getPublishGuessNum() + "");
		Guess publishGuess = otherUserInfo.getPublishGuess();
		// The card is inflated with no parent, so the root layout params from the XML are not
		// applied. It is only added to the screen when a guess exists.
		View publishView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_detail_guess_view, null);
		TextView publishGuessContent = (TextView) publishView
				.findViewById(R.id.user_detail_guess_content);
		TextView publishGuessParticipant = (TextView) publishView
				.findViewById(R.id.user_detail_guess_participant);
		TextView publishGuessTimerHour = (TextView) publishView
				.findViewById(R.id.user_detail_guess_timer_hour);
		TextView publishGuessTimerMin = (TextView) publishView
				.findViewById(R.id.user_detail_guess_timer_min);
		TextView publishGuessTimerSec = (TextView) publishView
				.findViewById(R.id.user_detail_guess_timer_sec);
		LinearLayout publishTimerLayout = (LinearLayout) publishView
				.findViewById(R.id.user_detail_timer_layout);
		LinearLayout publishFinishLayout = (LinearLayout) publishView
				.findViewById(R.id.user_detail_timer_finished_layout);
		// isFinish 1 shows the finished layout, and 0 shows and starts the countdown. Any other
		// value leaves both layouts as inflated and starts no timer.
		if (publishGuess != null) {
			publishGuessContent.setText(publishGuess.getContent().trim());
			publishGuessParticipant.setText(publishGuess.getParticipantNum() + "人");
			if(publishGuess.getIsFinish() == 1){
				publishTimerLayout.setVisibility(View.GONE);
				publishFinishLayout.setVisibility(View.VISIBLE);
			}else if (publishGuess.getIsFinish() == 0){
				publishTimerLayout.setVisibility(View.VISIBLE);
				publishFinishLayout.setVisibility(View.GONE);
				// The result of getInternalTime for the deadline becomes the countdown length in
				// milliseconds, ticking once per second.
				publishCountDownTimer = new CustomCountDownTimer(DateTimeUtil.getInternalTime(publishGuess.getDeadLine()), 1000);
				publishCountDownTimer.setHourTextView(publishGuessTimerHour);
				publishCountDownTimer.setMinutTextView(publishGuessTimerMin);
				publishCountDownTimer.setSecondTextView(publishGuessTimerSec);
				// The timer text views are set before start() because onTick writes to all three
				// without a null check.
				publishCountDownTimer.start();
			}
			mUserDetailPublishGuessLayout.addView(publishView);
		}else{
			mUserDetailPublishGuessLayout.setVisibility(View.GONE);
		}	
		// Joined-guess card, built exactly like the published one into its own view and its own
		// timer field.
		mUserDetailJoinGuessNum.setText(otherUserInfo.getJoinGuessNum() + "");
		Guess joinGuess = otherUserInfo.getJoinGuess();
		View joinView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_detail_guess_view, null);
		TextView joinGuessContent = (TextView) joinView
				.findViewById(R.id.user_detail_guess_content);
		TextView joinGuessParticipant = (TextView) joinView
				.findViewById(R.id.user_detail_guess_participant);
		TextView joinGuessTimerHour = (TextView) joinView
				.findViewById(R.id.user_detail_guess_timer_hour);
		TextView joinGuessTimerMin = (TextView) joinView
				.findViewById(R.id.user_detail_guess_timer_min);
		TextView joinGuessTimerSec = (TextView) joinView
				.findViewById(R.id.user_detail_guess_timer_sec);
		LinearLayout joinTimerLayout = (LinearLayout) joinView
				.findViewById(R.id.user_detail_timer_layout);
		LinearLayout joinFinishLayout = (LinearLayout) joinView
				.findViewById(R.id.user_detail_timer_finished_layout);
		if (joinGuess != null) {
			joinGuessContent.setText(joinGuess.getContent().trim());
			joinGuessParticipant.setText(joinGuess.getParticipantNum() + "人");
			if(joinGuess.getIsFinish() == 1){
				joinTimerLayout.setVisibility(View.GONE);
				joinFinishLayout.setVisibility(View.VISIBLE);
			}else if (joinGuess.getIsFinish() == 0){
				joinTimerLayout.setVisibility(View.VISIBLE);
				joinFinishLayout.setVisibility(View.GONE);
				// Kept in joinCountDownTimer so that onStop can cancel it separately from the
				// publish timer.
				joinCountDownTimer = new CustomCountDownTimer(DateTimeUtil.getInternalTime(joinGuess.getDeadLine()), 1000);
				joinCountDownTimer.setHourTextView(joinGuessTimerHour);
				joinCountDownTimer.setMinutTextView(joinGuessTimerMin);
				joinCountDownTimer.setSecondTextView(joinGuessTimerSec);
				joinCountDownTimer.start();
			}
			mUserDetailJoinGuessLayout.addView(joinView);
		}else{
			mUserDetailJoinGuessLayout.setVisibility(View.GONE);
		}
		
		return mView;
	}

	/**
	 * Builds a 41dp square CircleImageView with a 17dp right margin and loads the URL through
	 * ImageManager.displayPortrait. It is used for medals and for follow/fans avatars.
	 * getDimension returns pixels as a float, and the cast truncates it.
	 */
	private View createImageView(String medalUrl) {
		final LayoutParams honorParams = new LayoutParams(
				(int) getResources().getDimension(R.dimen.width_41dp),
				(int) getResources().getDimension(R.dimen.width_41dp));
		honorParams.setMargins(0, 0, (int) getResources().getDimension(
				R.dimen.margin_17dp), 0);
		final CircleImageView honorView = new CircleImageView(getActivity());
		ImageManager.displayPortrait(medalUrl, honorView);
		honorView.setLayoutParams(honorParams);
		return honorView;
	}

	/**
	 * Clears the container, then wraps every medal in one LabelViewGroup. With an empty list the
	 * empty group is still added, and the container is hidden.
	 */
	private void addHonorViewGroup(List<String> medalList) {
		mUserDetailHonorLayout.removeAllViews();
		LabelViewGroup labelViewGroup = new LabelViewGroup(getActivity());
		for (int i = 0; i < medalList.size(); i++) {
			labelViewGroup.addView(createImageView(medalList.get(i)));
		}
		mUserDetailHonorLayout.addView(labelViewGroup);
		if(medalList.size() == 0){
			mUserDetailHonorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes one tag label: wrap-content size, 10dp right margin, 4dp horizontal and 2dp vertical
	 * padding, text size 10 and the tag background drawable.
	 */
	private View createTagView(String tag) {
		final LayoutParams tagParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tagParams.setMargins(0, 0, (int) getResources().getDimension(
				R.dimen.margin_10dp), 0);
		final TextView tagView = new TextView(getActivity());
		tagView.setText(tag);
		tagView.setPadding((int) getResources()
				.getDimension(R.dimen.margin_4dp), (int) getResources()
				.getDimension(R.dimen.margin_2dp), (int) getResources()
				.getDimension(R.dimen.margin_4dp), (int) getResources()
				.getDimension(R.dimen.margin_2dp));
		tagView.setTextSize(10);
		tagView.setTextColor(getResources().getColor(R.color.text_color));
		tagView.setBackgroundResource(R.drawable.shape_user_detail_tag_bg);
		tagView.setLayoutParams(tagParams);
		return tagView;
	}

	/**
	 * Unlike addHonorViewGroup, this does not clear the container first and it accepts null. A
	 * null list or an empty list adds an empty group and hides the container.
	 */
	private void addTagViewGroup(List<String> tagList) {
		LabelViewGroup labelViewGroup = new LabelViewGroup(getActivity());
		if (tagList != null) {
			for (int i = 0; i < tagList.size(); i++) {
				labelViewGroup.addView(createTagView(tagList.get(i)));
			}
		}
		mUserDetailTagLayout.addView(labelViewGroup);
		if(tagList == null || tagList.size() == 0){
			mUserDetailTagLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * A CountDownTimer that writes the remaining hours, minutes and seconds into three TextViews.
	 * All three setters must be called before start().
	 */
	public class CustomCountDownTimer extends CountDownTimer {
		private TextView hourTextView;
		private TextView minutTextView;
		private TextView secondTextView;

		/**
		 * millisInFuture is the total countdown length, and countDownInterval is the gap between
		 * onTick calls; this class uses 1000 ms.
		 */
		public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For 3725000 ms left, the total is 3725 s. That gives h = 1, m = (3725 - 3600) / 60 =
			// 2 and s = 3725 - 3600 - 120 = 5. The values are written without zero padding, so
			// seconds show "5".
			long h = (millisUntilFinished / 1000)
					/ 3600;
			long m = ((millisUntilFinished / 1000)
					- h * 3600)
					/ 60;
			long s = (millisUntilFinished / 1000)
					- h * 3600 - m * 60;
			hourTextView.setText(String.valueOf(h));
			minutTextView.setText(String.valueOf(m));
			secondTextView.setText(String.valueOf(s));
		}
		public TextView getHourTextView() {
			return hourTextView;
		}

		public void setHourTextView(TextView hourTextView) {
			this.hourTextView = hourTextView;
		}

		public TextView getMinutTextView() {
			return minutTextView;
		}

		public void setMinutTextView(TextView minutTextView) {
			this.minutTextView = minutTextView;
		}

		public TextView getSecondTextView() {
			return secondTextView;
		}

		public void setSecondTextView(TextView secondTextView) {
			this.secondTextView = secondTextView;
		}
	}
	/**
	 * Cancels any running countdown so that ticks stop writing to the views once the fragment
	 * stops. The timers are only created in onCreateView, so they do not restart when the fragment
	 * starts again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(publishCountDownTimer!=null){
			publishCountDownTimer.cancel();
		}
		if(joinCountDownTimer!=null){
			joinCountDownTimer.cancel();
		}
	}
}
