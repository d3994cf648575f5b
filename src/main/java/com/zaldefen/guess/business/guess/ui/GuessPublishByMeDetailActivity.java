/*
 * Shows the detail page of a guess published by the current user, with a header (question images,
 * answer, evidence, price and counts) above a list of comments. onCreate builds the header and
 * list, then asks GuessLogic for the guess detail and the first page of comments; the callbacks
 * fill the header through initViewPager and initHeader, and fill the CommentAdapter. Question
 * images scroll in a looping ViewPager that a background ScrollTask advances by posting to
 * mQuestionPicHandler; it starts in onStart, restarts after each touch and is shut down in onStop.
 * Header taps open other screens for result under the TO_* request codes, and onActivityResult
 * updates the header or reloads the detail. Comments are posted optimistically, and more are
 * loaded as the list nears its end.
 */
package com.zaldefen.guess.business.guess.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.Comment;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.business.common.ui.PictureViewPagerActivity;
import com.zaldefen.guess.business.common.util.GuessOperationChecker;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.main.ui.util.GuideUtil;
import com.zaldefen.guess.business.main.ui.zxing.Generatectivity;
import com.zaldefen.guess.business.main.ui.zxing.QRGenerateUtil;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GuessPublishByMeDetailActivity extends BaseActivity{

	private ListView guessDetailListView;
	private QuestionPicAdapter mQuestionPagerAdapter;
	/**
	 * Read from the "guess_type_key" extra (0 when absent) and passed to getGuessDetail and
	 * AddAnswerAfterPublishActivity; a value of 4 with no evidence lets the owner add evidence
	 * from the header.
	 */
	private int queryType;
	private String guessId;
	/**
	 * Both this and stateCode come from the loaded guess through GuessOperationChecker and are
	 * recomputed on every successful detail load.
	 */
	private String operaterCode;
	private String stateCode;

	private TextView joinNum;
	private TextView commentNum;
	
	private TextView content;
	private TextView answer;
	private TextView myPrice;
	private TextView toSendPrice;
	private TextView guessProf;
	private TextView joinButton;
	private ImageView answerSwitch;
	private ImageView priceSwitch;
	private ViewPager questionPicViewPager;
	private LinearLayout qrCode;

	private LinearLayout guessAnserContainer;
	private LinearLayout guessPriceContainer;
	private LinearLayout guessProfContainer;
	private ScheduledExecutorService scheduledExecutorService;
	private GuessLogic logic;
	private TextView comment;
	private PopupWindow popupWindow;
	private EditText commentContent;
	/**
	 * Index of the page shown in questionPicViewPager, written by onPageSelected on the main
	 * thread and advanced by ScrollTask on the executor thread before it asks mQuestionPicHandler
	 * to move the pager there.
	 */
	private int mQuestionPicCurrentItem = 0;
	/**
	 * Question files of the loaded guess, created in createListViewHeader and refilled by each
	 * successful getGuessDetail before initViewPager turns them into pages.
	 */
	private List<File> mQuestionImageRes;
	/**
	 * Pages actually served by QuestionPicAdapter: with N files it holds N+2 views, a copy of the
	 * last image first and a copy of the first image last, so the pager can wrap; with no files it
	 * holds one placeholder.
	 */
	private List<ImageView> mQuestionImageList = new ArrayList<ImageView>();
	private CommentAdapter commentAdapter;
	/**
	 * After a first-page load the adapter holds this same list object, so insertions and removals
	 * made through commentAdapter.getComments() also change it.
	 */
	private List<Comment> commentsList = new ArrayList<Comment>();
	
	private List<Comment> newData = new ArrayList<Comment>();
	/**
	 * Raised once for each comment the server accepted.
	 */
	private int newCommentNum;
	/**
	 * True while a comment request is in flight, so getView does not start a second next-page
	 * load.
	 */
	private boolean isLoadingComments;
	/**
	 * Null until the first successful getGuessDetail; the join, price, evidence and QR handlers
	 * read it.
	 */
	private Guess guess;
	/**
	 * Request codes for screens started for result, matched in onActivityResult.
	 */
	private final int TO_PROF=1;
	private final int TO_CONFIRM=0;
	private final int TO_SET_ANSWER=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_publish_by_me_detail);
        initActionBar();
        
		logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
        queryType = getIntent().getIntExtra("guess_type_key", 0);
        guessId = getIntent().getStringExtra("guess_id_key");
        
        // The header must be added before setAdapter; createListViewHeader also assigns
        // joinButton, joinNum, commentNum and the other header fields that the listeners below
        // use, so it has to run first.
        guessDetailListView = (ListView) findViewById(R.id.guess_publish_by_me_list_view);
        guessDetailListView.addHeaderView(createListViewHeader());
        
        commentAdapter = new CommentAdapter();
        guessDetailListView.setAdapter(commentAdapter);

        // Both requests run at once: the detail fills the header, and flag 0 with no timestamp
        // loads the first page of comments.
        getGuessDetail(guessId);
		getGuessComment((byte) 0,null);
        
		comment = (TextView) findViewById(R.id.guess_comment_button);
		commentContent = (EditText) findViewById(R.id.guess_comment_content);
		comment.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("ServiceCast")
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text posts nothing, but the input is still cleared, set
				// back to the default hint and the keyboard hidden below.
				String contentText = commentContent.getText().toString().trim();
				if(!StringUtil.isEmpty(contentText)){
					// The local comment takes the current user's nickname and portrait from Cache
					// and the device time, so it can be shown before the server stores it.
					final Comment comment = new Comment();
					comment.setNickname(Cache.getInstance().getUser().getNickName());
					comment.setPortraitUrl(Cache.getInstance().getUser().getPortraitURL());
					comment.setCreateTime(System.currentTimeMillis());
					comment.setComment(contentText);
					comment.setGuessId(guessId);
					Object object = commentContent.getTag();
					
					// The tag holds the position of the comment being replied to. The reply takes
					// that comment's id and nickname, and the tag is cleared so the next
					// comment is top-level again.
					if(object!=null){
						Integer position = (Integer) commentContent.getTag();
						comment.setParentId(commentAdapter.getComments().get(position).getCommentId());
						comment.setParentNickname(commentAdapter.getComments().get(position).getNickname());
						commentContent.setTag(null);
					}
					// The new comment is shown at the top and the count is raised before the
					// server answers. If the request fails, addComment takes both back.
					commentAdapter.getComments().add(0,comment);
					// commentNum must hold a plain integer, which initHeader writes from the
					// guess's comment count; for example "7" becomes "8".
					int currentNum = Integer.parseInt(commentNum.getText().toString());
					commentNum.setText(String.valueOf(currentNum+1));
					commentAdapter.notifyDataSetChanged();
					addComment(comment);
				}
				// Clearing the tag here also ends reply mode when the text was blank.
				commentContent.setText(null);
				commentContent.setHint(getResources().getString(R.string.guess_comment_default_hint));
				commentContent.setTag(null);
				commentContent.clearFocus();
				InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                 imm.hideSoftInputFromWindow
                    (commentContent.getWindowToken(), 0);
			}
		});
		// Opens the participant list. can_see_answer is true once a correct answer is set or the
		// guess is finished, and can_see_reward is true once rewards are confirmed; nothing starts
		// until the guess has loaded.
		joinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(getActivity(), JoinUserActivity.class);
				 intent.putExtra("guess_id_key", guessId);
	                intent.putExtra("guess_join_type_key", 1);
					if(guess!=null&&(guess.getIsSetCorrectAnswer()==1||guess.getIsFinish()==1)){
						intent.putExtra("can_see_answer", true);
					}else
						intent.putExtra("can_see_answer", false);
					if(guess!=null){
						if(guess.getIsConfirm()==1)
							intent.putExtra("can_see_reward", true);
						else
							intent.putExtra("can_see_reward", false);
						startActivity(intent);
					}
			}
		});
		// Opens the same screen with the same extras as the join button.
		joinNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(getActivity(), JoinUserActivity.class);
	                intent.putExtra("guess_join_type_key", 1);
	                intent.putExtra("guess_id_key", guessId);
					if(guess!=null&&(guess.getIsSetCorrectAnswer()==1||guess.getIsFinish()==1)){
						intent.putExtra("can_see_answer", true);
					}else
						intent.putExtra("can_see_answer", false);
					if(guess!=null){
						if(guess.getIsConfirm()==1)
							intent.putExtra("can_see_reward", true);
						else
							intent.putExtra("can_see_reward", false);
						startActivity(intent);
					}
			}
		});
		GuideUtil.switchToGuide(getActivity(), CheckGuidePreferences.guide_guess_publish);

	
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	} 

	/**
	 * Inflates the list header and binds its views to fields; the image pager gets an empty
	 * adapter here and is filled by initViewPager once the detail arrives.
	 */
	private View createListViewHeader() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_guess_publish_by_me,
                null);
		content = (TextView)view.findViewById(R.id.guess_content);
		answer = (TextView)view.findViewById(R.id.guess_answer);
		myPrice = (TextView) view.findViewById(R.id.guess_price_text);
		toSendPrice = (TextView) view.findViewById(R.id.guess_to_send_price);
		guessProf = (TextView) view.findViewById(R.id.guess_my_prof);
		answerSwitch = (ImageView) view.findViewById(R.id.guess_answer_switch);
		priceSwitch = (ImageView) view.findViewById(R.id.guess_send_price_switch);
		questionPicViewPager = (ViewPager) view.findViewById(R.id.guess_publish_by_me_pager);
		joinNum = (TextView) view.findViewById(R.id.guess_join_num);
		joinButton = (TextView) view.findViewById(R.id.guess_join_button);
		commentNum = (TextView) view.findViewById(R.id.guess_comment_num);
		guessProfContainer = (LinearLayout) view.findViewById(R.id.guess_my_prof_container);
		guessAnserContainer = (LinearLayout) view.findViewById(R.id.guess_answer_container);
		guessPriceContainer = (LinearLayout) view.findViewById(R.id.guess_to_send_price_container);
		mQuestionImageRes = new ArrayList<File>();
	
		mQuestionPagerAdapter = new QuestionPicAdapter();
		questionPicViewPager.setAdapter(mQuestionPagerAdapter);
		qrCode = (LinearLayout) view.findViewById(R.id.guess_detail_qr_code_layout);
		return view;
	}
	/**
	 * Fills the header from guess; it runs after every successful detail load, including the
	 * reload after an answer was added.
	 */
	private void initHeader() {
		content.setText(guess.getContent().trim());
		joinNum.setText(String.valueOf(guess.getParticipantNum()));
		commentNum.setText(String.valueOf(guess.getCommentNum()));
		// The answer row's listener is cleared first, so a reload after an answer was set does not
		// keep the old add-answer tap.
		answer.setOnClickListener(null);
		answer.setClickable(false);
		if(guess.getIsSetCorrectAnswer()==1){
			// Answer type 0 shows the typed correct answer; otherwise the options are scanned for
			// those marked correct.
			if(guess.getGuessAnswerType()==0){
				answer.setText(guess.getCorrectAnswer().trim());
				answerSwitch.setVisibility(View.GONE);
			}
			else{
				final List<GuessAnswer> guessAnswers = guess.getAnswers();
		        int size = guessAnswers.size();
		        // The loop does not stop at the first correct option, so if several are marked
		        // correct the text of the last one is shown.
		        for (int i = 0; i < size; i++) {
		        	if(guessAnswers.get(i).getIsCorrect() == 1){
		        		if(guessAnswers.get(i).getAnswerType()==0){
		        			// A text option shows its label and answer; an image option shows only
		        			// its label, and a tap on the answer container opens its picture in
		        			// the popup.
		        			answer.setText("选项"+StringUtil.checkEume(i+1)+":"+guessAnswers.get(i).getAnswer());
		        			answerSwitch.setVisibility(View.GONE);
		        		}else{
		        			final int index =i;
		        			answer.setText("图片选项"+StringUtil.checkEume(index+1));
		        			guessAnserContainer.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									 getPopupWindow(guessAnswers.get(index).getFileUrl());
					                    showPopUpWindow(v, Gravity.CENTER, 0, 0);
									
								}
							});	
		        		}
		        		
		        	}
		        	else{
		        		continue;
		        	}
		        }
			}
		}
		else{
			// With no correct answer set, a finished guess can no longer get one, while an open
			// guess lets the owner add one in AddAnswerAfterPublishActivity, whose result triggers
			// a reload.
			if(guess.getIsFinish()==1){
				answer.setText(getString(R.string.guess_finish_can_not_add_answer));
				answerSwitch.setVisibility(View.GONE);
			}else{
				answer.setText(getString(R.string.guess_publish_no_answer));
				answer.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),AddAnswerAfterPublishActivity.class);
						intent.putExtra("guess_id_key", guessId);
						intent.putExtra("guess_type_key", queryType);
						startActivityForResult(intent,TO_SET_ANSWER);
					}
				});
			}
		}
		// Evidence can be added only when queryType is 4 and the guess has none; every other case
		// shows the check-evidence text and opens the first evidence file in the popup.
		if(queryType==4&&(guess.getEvidences()==null||guess.getEvidences().size()==0)){
			guessProf.setText(getString(R.string.guess_publish_no_prof));
			guessProfContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),AddProfAfterPublishActivity.class);
					intent.putExtra("guess_id_key", guess.getGuessId());
					startActivityForResult(intent, TO_PROF);
				}
			});
		}
		else{
			guessProf.setText(getString(R.string.guess_publish_check_prof));
			guessProfContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getPopupWindow(guess.getEvidences().get(0).getFileUrl());
                    showPopUpWindow(v, Gravity.CENTER, 0, 0);
				}
			});
		}
		// Builds the price text. Type 0 cuts the value to an int, so 50.0 gives "50猜豆"; type 1
		// puts the value as it is inside "共享…元红包"; type 3 keeps the stored description; any other
		// type leaves null. The result replaces the guess's own priceDesc.
		String description = null;
		switch(guess.getPriceType()) {
		
		case 0:
			description = ((int)guess.getPriceValue()) + "猜豆";
			break;
		case 1:
			description = "共享" + guess.getPriceValue() + "元红包";
			break;
		case 3:
			description = ""+guess.getPriceDesc(); 
			break;
		}
		guess.setPriceDesc(description);
		myPrice.setText(description);
		// An open guess shows not-finished. A finished, confirmed guess opens the reward result. A
		// finished, unconfirmed guess without a correct answer says so; with one, a tap starts the
		// confirm flow. The switch icon is hidden where no tap is offered.
		if(guess.getIsFinish()!=1){
			toSendPrice.setText(getString(R.string.guess_publish_not_finish));
			priceSwitch.setVisibility(View.GONE);
		}else{
			if(guess.getIsConfirm()==1){
				toSendPrice.setText(getString(R.string.guess_publish_see_reward_user));
				guessPriceContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getGuessResult(guessId);
					}
				});	
			}else{
					if(guess.getIsSetCorrectAnswer()!=1){
						toSendPrice.setText(getString(R.string.guess_publish_not_set_correct_answer));
						priceSwitch.setVisibility(View.GONE);
					}
					else{
						toSendPrice.setText(getString(R.string.guess_send_my_price_text));
						guessPriceContainer.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								getJoinUserToConfirm(guessId);
							}
						});	
				}
			}
		}
		// Dragging stops the auto-scroll executor; lifting or cancelling starts a new one with a
		// 10 s delay and period. Returning false lets the pager still handle the touch.
		questionPicViewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					if(scheduledExecutorService!=null)
						scheduledExecutorService.shutdown();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10, 10, TimeUnit.SECONDS);
					break;
				}
				return false;
			}
		});
		// Opens Generatectivity with a request string built from the guess id.
		qrCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String qrcodeString = QRGenerateUtil.getGuessRequestString(guess.getGuessId());
			 	Intent i = new Intent(getActivity(), Generatectivity.class);
	            i.putExtra("common_qrcode_string",qrcodeString);
	            startActivity(i);
				
			}
		});
		// Keeps the loop seamless. With N files, reaching page N+1 (the copy of the first image)
		// jumps without animation to page 1, and settling on page 0 (the copy of the last) jumps
		// to page N; for N=3, page 4 becomes 1 and page 0 becomes 3.
		questionPicViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
				if (i == mQuestionImageRes.size() + 1) {
					questionPicViewPager.setCurrentItem(1, false);
				}
				// The tiny offset check treats page 0 as reached only when the pager rests on it.
				if (i== 0 && v < 0.00001) {
					questionPicViewPager.setCurrentItem(mQuestionImageRes.size(), false);
				}
			}
			@Override
			public void onPageSelected(int i) {
				mQuestionPicCurrentItem = i;
			}
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}
	/**
	 * Results with code 0 (RESULT_CANCELED) are ignored; any other code updates the header to
	 * match what the started screen did.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode!=0)
		switch(requestCode){
		// The evidence screen returns its list in the "prof" extra; it replaces the guess's
		// evidence, and the row now opens the first item.
		case TO_PROF:
			guessProf.setText(getString(R.string.guess_publish_check_prof));
			@SuppressWarnings("unchecked")
			List<GuessEvidence> evidences = (ArrayList<GuessEvidence>) data.getSerializableExtra("prof");
			guess.setEvidences(evidences);
			guessProfContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getPopupWindow(guess.getEvidences().get(0).getFileUrl());
	                showPopUpWindow(v, Gravity.CENTER, 0, 0);
					
				}
			});
			break;
		// Confirming rewards marks the guess confirmed locally and rewires the price row as
		// initHeader does for a confirmed guess, without reloading.
		case TO_CONFIRM:
			guess.setIsConfirm(1);
			toSendPrice.setText(getString(R.string.guess_publish_see_reward_user));
			guessPriceContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getGuessResult(guessId);
				}
			});		
			break;
		// TO_SET_ANSWER also comes back from GuessResultActivity; in both cases the whole detail
		// is reloaded.
		case TO_SET_ANSWER:
			getGuessDetail(guessId);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	 /**
	  * Auto-scroll starts 5 s after the screen becomes visible and repeats every 5 s; onStop shuts
	  * it down so the task stops posting while the screen is hidden.
	  */
	 @Override
    protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    protected void onStop() {
        scheduledExecutorService.shutdown();
        super.onStop();
    }
	private void getPopupWindow(String url) {
        // Only a null popupWindow builds a new window with this url. While it is set, this call
        // just dismisses it, which clears it, and the following showPopUpWindow shows nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
            return;
        } else {
            initPopuptWindow(url);
        }
    }

	   /**
	    * Builds a full-screen, focusable popup showing the image at url; on dismissal it restores
	    * the window's opacity and clears popupWindow, so getPopupWindow builds a new one next
	    * time.
	    */
	   protected void initPopuptWindow(String url) {
	        // 获取自定义布局文件的视图
	        View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.layout_popup_window_prof, null,
	                false);
	        // 创建PopupWindow实例
	        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);

	        // 设置动画效果
	        popupWindow.setAnimationStyle(R.style.popup_animation);

	        //定义prof的图片
	        ImageView view = (ImageView) popupWindowView.findViewById(R.id.prof_image);

	        // 监听popwindow消失事件
	        popupWindow.setOnDismissListener(new OnDismissListener() {
	            @Override
	            public void onDismiss() {
	                setParentBG(1.0f);
	                popupWindow = null;
	            }
	        });

	        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	        ImageManager.displayImageDefault(url, view);
	        popupWindowView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// popupWindow goes back to null here and on any dismissal, so the next tap builds
					// a fresh window for the new url.
					if(popupWindow!=null&&popupWindow.isShowing()){
							popupWindow.dismiss();
							popupWindow=null;
					}
					return false;
				}
			});
	    }
	
	 /**
	  * Rebuilds the page views from mQuestionImageRes and shows page 1, the first real image. For
	  * files A, B, C the pages are C, A, B, C, A; only the real pages open the square detail on
	  * tap.
	  */
	 public void initViewPager() {
	        mQuestionImageList.clear();
	        LinearLayout.LayoutParams params
	                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
	        params.setMargins(30, 0, 0, 0);

	        // 首尾各补一张图,用于循环滚动
	        for (int i = 0; i < mQuestionImageRes.size(); i++) {
	            if (i == 0){
	        		ImageView view0 = new ImageView(getActivity());
	        		ImageManager.displayImageDefault(mQuestionImageRes.get(mQuestionImageRes.size() - 1).getThumbnailUrl(), view0);
	                view0.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                mQuestionImageList.add(view0);
	                
	            }
	            ImageView view = new ImageView(getActivity());
	            ImageManager.displayImageDefault(mQuestionImageRes.get(i).getThumbnailUrl(), view);
	            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpToQuestionCard();
					}
				});
	            mQuestionImageList.add(view);

	            if (i== mQuestionImageRes.size() - 1) {
	            	final ImageView view2 = new ImageView(getActivity());
		            ImageManager.displayImageDefault(mQuestionImageRes.get(0).getThumbnailUrl(), view2);
		            view2.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                mQuestionImageList.add(view2);
	          
	            }
	            
	        }
	        // With no files, one placeholder page is used, and it also opens the square detail.
	        if (mQuestionImageRes == null || mQuestionImageRes.size() == 0) {
	        	ImageView view = new ImageView(getActivity());
	            view.setImageResource(R.drawable.img_user_welcome_3);
	            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpToQuestionCard();
					}
				});
	            mQuestionImageList.add(view);

	        }

	        mQuestionPagerAdapter.notifyDataSetChanged();
	        questionPicViewPager.setCurrentItem(1, false);
	        
	    }
	 /**
	  * Serves the prebuilt views in mQuestionImageList; each view is its own key, so
	  * isViewFromObject compares by identity.
	  */
	 class QuestionPicAdapter extends PagerAdapter {
	        @Override
	        public int getCount() {
	            return mQuestionImageList.size();
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object o) {
	            return view == o;
	        }

	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	            Object o = null;
	            // Null is returned only for an empty list, when getCount is also 0.
	            if (mQuestionImageList.size() > 0) {
	                ((ViewPager) container).addView(mQuestionImageList.get(position));
	                o = mQuestionImageList.get(position);
	            }
	            return o;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            ((ViewPager) container).removeView((View) object);
	        }

	    }
	 /**
	  * Runs on the executor thread. It advances the index while holding a lock on the pager, then
	  * posts to mQuestionPicHandler, because the pager may only be moved on the main thread.
	  */
	 private class ScrollTask implements Runnable {
	        @Override
	        public void run() {
	            synchronized (questionPicViewPager) {
	            	int size = mQuestionImageList.size();
	            	if (size == 0)
	            		return;
	            	// With N files the last real page is size-2, so the index wraps from there to
	            	// 1 instead of moving onto the copy; for N=3 and size 5 it goes 1, 2, 3, 1.
	            	// With the single placeholder, (0+1)%1 keeps it at 0.
	            	if(mQuestionPicCurrentItem==size-2)
	            		mQuestionPicCurrentItem=1;
	            	else
	            		mQuestionPicCurrentItem = (mQuestionPicCurrentItem + 1) % size;
	                mQuestionPicHandler.obtainMessage().sendToTarget();
	            }
	        }
	    }
	/**
	 * Records an analytics event, then opens this guess in the square detail screen with guess
	 * type 5.
	 */
	private void jumpToQuestionCard() {
		MobclickAgent.onEvent(getActivity(), "join_square_guess");
		Intent intent = new Intent(getActivity(), GuessDetailForSquareActivity.class);
		intent.putExtra("guess_type_key", 5);
		intent.putExtra("guess_id_key", guess.getGuessId());
		getActivity().startActivity(intent);
	}
	  /**
	   * Collects the full file URLs and opens the picture viewer at index.
	   */
	  private void jumpToQuestionViewPager(List<File> files, int index) {
	        List<String> photoUrls = new ArrayList<String>();
	        for (int i = 0; i < files.size(); i++) {
	            photoUrls.add(files.get(i).getFileUrl());
	        }
	        Intent intent = new Intent(getActivity(), PictureViewPagerActivity.class);
	        intent.putExtra("photos", (Serializable) photoUrls);
	        intent.putExtra("index", index);
	        startActivity(intent);
	    }
	    /**
	     * Created while the activity is constructed on the main thread, so its messages are
	     * handled there; each one moves the pager to mQuestionPicCurrentItem with animation.
	     */
	    @SuppressLint("HandlerLeak")
		private Handler mQuestionPicHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            questionPicViewPager.setCurrentItem(mQuestionPicCurrentItem, true);
	        }
	    };
	/**
	 * Flag 0 loads the first page and replaces the list, keeping the current one when the server
	 * sends null; flag 1 appends the page fetched with timestamp. A failed request only clears
	 * isLoadingComments.
	 */
	private void getGuessComment(byte flag, Long timestamp) {
		isLoadingComments = true;
		logic.getGuessComment(flag,timestamp,guessId,createUIEventListener(new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				isLoadingComments = false;
				GuessEventArgs guessEventArgs = (GuessEventArgs) args;
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
				// newData is overwritten by every response, including failed ones.
				newData = guessEventArgs.getComments();
				switch(errCode){
				case Success:
					switch(flag){
					case 0:
						if(newData!=null)
							commentsList = newData;
						commentAdapter.setComments(commentsList);
						commentAdapter.notifyDataSetChanged();
						break;
					case 1:
						if(newData!=null){
							commentsList.addAll(newData);
							commentAdapter.setComments(commentsList);
							commentAdapter.notifyDataSetChanged();
						}
						break;
					}
					break;
				}
				
			}
		}));
	}
	
	/**
	 * Sends the comment the send button already shows; on failure it removes that same object and
	 * lowers commentNum by one, so the screen matches the server.
	 */
	private void addComment(final Comment comment) {
		logic.addComment(comment,createUIEventListener(new EventListener() {
				
				@Override
				public void onEvent(EventId id, EventArgs args) {
					OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
					switch(errCode){
					case Success:
						newCommentNum++;
						break;
					default:
						commentAdapter.getComments().remove(comment);
						int currentNum = Integer.parseInt(commentNum.getText().toString());
						commentNum.setText(String.valueOf(currentNum-1));
						commentAdapter.notifyDataSetChanged();
						break;
					}
					
				}
			}));
	}
	/**
	 * Loads the guess and rebuilds the header: the images are refilled and initViewPager runs
	 * before initHeader. startLoading is called after the request is issued, and every outcome
	 * calls stopLoading.
	 */
	private void getGuessDetail(String guessId) {
		logic.getGuessDetail(guessId,queryType, createUIEventListener(new EventListener() {

			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
				GuessEventArgs guessEventArgs = (GuessEventArgs) args;
				switch (errCode) {
				case Success:
					guess = guessEventArgs.getGuess();
					stateCode = GuessOperationChecker.genStatusCode(guess);
					operaterCode = GuessOperationChecker.getOperationCode(stateCode);
					mQuestionImageRes.clear();
					if (guess.getFiles() != null)
						mQuestionImageRes.addAll(guess.getFiles());
					initViewPager();
					initHeader();
					break;
				default:
					Alert.Toast(R.string.error_code_unknown);
					break;
				}

			}
		}));
		startLoading();
	}

	/**
	 * Fetches the result data of a confirmed guess and opens GuessResultActivity under
	 * TO_SET_ANSWER, so coming back with a result reloads the detail. A failure only stops the
	 * loading indicator.
	 */
	private void getGuessResult(String guessId) {
		GuessLogic logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
		logic.getGuessResult(guessId, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
				GuessEventArgs guessEventArgs = (GuessEventArgs) args;
				switch (errCode) {
				case Success:
					Guess confirmGuess = guessEventArgs.getGuess();
					// The price text is rebuilt for the result screen. Type 1 here casts to int
					// and has no sharing prefix, so 5.0 gives "5元红包"; type 3 reads the description
					// that initHeader already wrote back.
					switch(guess.getPriceType()) {
					case 0:
						confirmGuess.setPriceDesc(((int)guess.getPriceValue()) + "猜豆");
						break;
					case 1:
						confirmGuess.setPriceDesc(((int) guess.getPriceValue()) + "元红包");
						break;
					case 3:
						confirmGuess.setPriceDesc(""+guess.getPriceDesc());
						break;
					}
					Intent intent = new Intent(getActivity(), GuessResultActivity.class);
					intent.putExtra("to_user_confirm_key", confirmGuess);
					startActivityForResult(intent,TO_SET_ANSWER);
					break;
				}

			}
		}));
		startLoading();
	}
	/**
	 * Fetches the participants to reward and opens CustomGuessConfirmActivity under TO_CONFIRM; a
	 * successful return marks the guess confirmed in onActivityResult.
	 */
	private void getJoinUserToConfirm(String guessId) {
		logic.getUserToConfirm(guessId, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
				GuessEventArgs guessEventArgs = (GuessEventArgs) args;
				switch (errCode) {
				case Success:
					Guess confirmGuess = guessEventArgs.getGuess();
					switch(guess.getPriceType()) {
					case 0:
						confirmGuess.setPriceDesc(((int)guess.getPriceValue()) + "猜豆");
						break;
					case 1:
						confirmGuess.setPriceDesc(((int) guess.getPriceValue()) + "元红包");
						break;
					case 3:
						confirmGuess.setPriceDesc(""+guess.getPriceDesc());
						break;
					}
					// The server response is given the limit, price type and prices from the loaded guess.
					// The price count is sent only when the guess has a prices list.
					confirmGuess.setLimitedNum(guess.getLimitedNum());
					confirmGuess.setPriceType(guess.getPriceType());
					confirmGuess.setPrices(guess.getPrices());
					Intent intent = new Intent(getActivity(), CustomGuessConfirmActivity.class);
					if(guess.getPrices()!=null)
					intent.putExtra("to_user_confirm_price_num_key",guess.getPrices().size());
					intent.putExtra("to_user_confirm_key", confirmGuess);
					startActivityForResult(intent, TO_CONFIRM);
					break;
			}
			}
		}));
		startLoading();
	}

	/**
	 * Clears the translucent status flag and shows the system bar. The back area finishes the
	 * screen, and the operation area is made invisible while keeping its space.
	 */
	private void initActionBar() {
        final QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        actionBar.showSystemBar();
        ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
        LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
        LinearLayout operationLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
        back.setImageResource(R.drawable.ic_common_back);
        TextView title = actionBar.setTitle(getResources().getString(R.string.title_guess_publish_by_me));
        title.setTextColor(getResources().getColor(R.color.user_text_color));
        iconLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        operationLayout.setVisibility(View.INVISIBLE);
    }
	/**
     * 显示popupwindow
     */
    private void showPopUpWindow(View parent, int gravity, int x, int y) {
        // Shows the popup only when getPopupWindow has just built it and it is not already
        // showing, then dims the activity window to half opacity.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, gravity, x, y);
            setParentBG(0.5f);
        } else {
            return;
        }
    }
	/**
	 * 背景渐变
	 */
	private void setParentBG(float alpha) {
		// Sets the alpha of the whole activity window: 0.5 while a popup shows, 1.0 after it is
		// dismissed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	 /**
	  * Binds comments to rows; getComments exposes the live list that the send button and
	  * addComment change directly.
	  */
	 private class CommentAdapter extends BaseAdapter {
	        private List<Comment> comments = new ArrayList<Comment>();
			@Override
			public int getCount() {
				return comments.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final Comment comment = comments.get(position);
				ViewHolder holder;
				// Rows are recycled through ViewHolder, so every field, including the visibility
				// of the reply layout, is set again on each call.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_guess_comment_item, null);
					holder.portrait = (ImageView) convertView.findViewById(R.id.guess_comment_portrait);
					holder.nickname = (TextView) convertView.findViewById(R.id.guess_comment_nickname);
					holder.content = (TextView) convertView.findViewById(R.id.guess_comment_content);
					holder.createTime = (TextView) convertView.findViewById(R.id.guess_comment_create_time);
					holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.guess_comment_reply_layout);
					holder.parentNickName = (TextView) convertView.findViewById(R.id.guess_comment_parent_nickname);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				ImageManager.displayPortrait(comment.getPortraitUrl(), holder.portrait);
				holder.nickname.setText(comment.getNickname());
				holder.content.setText(comment.getComment());
				holder.createTime.setText(DateTimeUtil.getTimeInterval(new Date(comment.getCreateTime())));
				// Hidden first because a recycled row may have shown a reply; a comment with a
				// parent id or parent nickname shows the reply line.
				holder.replyLayout.setVisibility(View.GONE);
				if(!StringUtil.isEmpty(comment.getParentId())||!StringUtil.isEmpty(comment.getParentNickname())){
					holder.replyLayout.setVisibility(View.VISIBLE);
					holder.parentNickName.setText(comment.getParentNickname());
				}

				holder.portrait.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), SearchUserDetailActivity.class);
						i.putExtra("user_id", comment.getUserId());
						startActivity(i);
					}
				});
				// 滑到倒数第二条时加载更多评论
				if(position == getCount()-2 && !isLoadingComments){
					// The request passes the last comment's createTime as the timestamp. With 20
					// rows, binding row 18 starts it; with fewer than two rows it never fires.
					getGuessComment((byte) 1,commentAdapter.getComments().get(commentAdapter.getComments().size()-1).getCreateTime());
				}
				// Tapping a row enters reply mode: the input gets focus, the keyboard opens, the
				// hint names the author, and the tag stores position, which the send button reads
				// to set the parent.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						commentContent.requestFocus();
						InputMethodManager imm =
		                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(commentContent, 0);
						commentContent.setHint("回复"+comment.getNickname());
						commentContent.setTag(position);
					}
				});
				return convertView;
			}
			 private class ViewHolder {
			        private TextView nickname;

			        private ImageView portrait;

			        private TextView content;

			        private TextView createTime;
			        
			        private LinearLayout replyLayout;
			        
			        private TextView parentNickName;
			    }
			public List<Comment> getComments() {
				return comments;
			}

			/**
			 * Keeps the given list itself, so later changes to that list show in the adapter.
			 */
			public void setComments(List<Comment> comments) {
				this.comments = comments;
			}

	    }
	
	
}
