/*
 * Shows one guess, loaded by its id, and lets the user join it. onCreate and onResume both request
 * the guess details. Each successful reply stores the guess, derives a state code and an operation
 * code from it, and calls initView, which sets the content view again and rebuilds every widget
 * and listener from that guess. Question pictures, picture or text answer options, or a free-text
 * answer box are laid out by the guess's answer type. Every join path ends in joinGuess, whose
 * reply updates the screen in place. Two popup windows and a countdown timer are kept in fields so
 * they can be dismissed or cancelled later.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.SharePopUpWindow;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.Effectstype;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.ui.PictureViewPagerActivity;
import com.zaldefen.guess.business.common.util.GuessOperationChecker;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.business.main.ui.zxing.Generatectivity;
import com.zaldefen.guess.business.main.ui.zxing.QRGenerateUtil;
import com.zaldefen.guess.business.user.ui.ChargeDiamondActivity;
import com.zaldefen.guess.business.user.ui.component.WBComponent;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.DateTimeUtil;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;
import com.zaldefen.guess.util.ImageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuessDetailForSquareActivity extends BaseActivity{

	private TextView participantNum;
	private TextView deadline;
	private ImageView portrait;
	private TextView nickname;
	private TextView content;
	private TextView questionContent;
	private TextView price;
	private LinearLayout rowOne;
	private LinearLayout rowTwo;
	private LinearLayout rowThree;
	private RadioGroup radioGroup;
	private GuessLogic logic;
	private String guessId;
	private Guess guess;
	private ImageView prof;
	private PopupWindow popupWindow;
	private LinearLayout questionContainer;
	private View answerView;
	private RadioButton questionButton;
	private RadioButton answerButton;
	private List<GuessAnswer> guessAnswers;
	/**
	 * Read from the "guess_type_key" extra, defaulting to 5 when the extra is absent, and passed
	 * unchanged to every detail request.
	 */
	private int queryType;
	/**
	 * Request code for the comment screen; onActivityResult only updates the comment count when
	 * the result comes back with this code.
	 */
	private final int TO_COMMENT = 0;
	EditText customEditText;
	TextView answerConfirm;
	/**
	 * Set together with operaterCode in getGuessDetail before initView runs; every participation
	 * check passes both codes to GuessOperationChecker, so neither may be read before the first
	 * successful load.
	 */
	private String stateCode;
	private String operaterCode;
	private TextView commentNum;
	private LinearLayout commentLayout;
	LinearLayout answerRowOne;
	LinearLayout answerRowTwo;
	LinearLayout answerRowThree;
	private WBComponent wbComponent;
	private LinearLayout selectLayout;
	private LinearLayout backLayout;
	private LinearLayout participantNumContainer;
	private LinearLayout guessQrCode;
	private LinearLayout shareLayout;
	private PopupWindow pricePopupWindow;
	private int isConfrim;
	/**
	 * Kept in a field so a reload can cancel the previous countdown and onDestroy can stop the
	 * current one.
	 */
	private CountDownTimer countDownTimer;
	
	/**
	 * The component receives only the next onActivityResult and is then cleared, so it must be set
	 * again before each result it needs.
	 */
	public void setWbComponent(WBComponent wbComponent) {
        this.wbComponent = wbComponent;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
		queryType = getIntent().getIntExtra("guess_type_key",5);
		guessId = getIntent().getStringExtra("guess_id_key");	
		// Nothing is built until the reply arrives. onResume also loads, so the first start sends
		// two requests, and each successful reply rebuilds the whole screen.
		if(guessId != null)getGuessDetail(guessId);
	}

	/**
	 * Needs guess, stateCode and operaterCode already set and is called only from a successful
	 * detail load. setContentView replaces any views from an earlier load, which is why every view
	 * field is looked up again here.
	 */
	private void initView(){
		setContentView(R.layout.activity_guess_detail_for_square);
		participantNum = (TextView) findViewById(R.id.guess_detail_item_participant_num);
		deadline = (TextView) findViewById(R.id.guess_detail_item_deadline);
		portrait = (ImageView) findViewById(R.id.guess_detail_item_portrait);
		nickname = (TextView) findViewById(R.id.guess_detail_item_username);
		content = (TextView) findViewById(R.id.guess_detail_item_content);
		questionContent = (TextView) findViewById(R.id.guess_detail_item_answer_content);
		price = (TextView) findViewById(R.id.guess_detail_item_value);
		rowOne = (LinearLayout) findViewById(R.id.guess_detail_row_one);
		rowTwo = (LinearLayout) findViewById(R.id.guess_detail_row_two);
		rowThree = (LinearLayout) findViewById(R.id.guess_detail_row_three);
		radioGroup = (RadioGroup) findViewById(R.id.guess_detail_radio_group);
		prof = (ImageView) findViewById(R.id.guess_detail_item_prof);
		questionContainer = (LinearLayout) findViewById(R.id.guess_detail_item_question_container);
		answerView = findViewById(R.id.guess_detail_item_answer_container);
		questionButton = (RadioButton)findViewById(R.id.guess_detail_radio_button_question);
		answerButton = (RadioButton)findViewById(R.id.guess_detail_radio_button_answer);
		commentLayout = (LinearLayout)findViewById(R.id.guess_detail_comment_layout);
		commentNum = (TextView) findViewById(R.id.guess_detail_comment_num);
		backLayout = (LinearLayout) findViewById(R.id.bar_left); 
		participantNumContainer = (LinearLayout) findViewById(R.id.guess_detail_item_participant_num_layout);
		guessQrCode = (LinearLayout)findViewById(R.id.guess_detail_qr_code_layout);
		shareLayout = (LinearLayout) findViewById(R.id.guess_detail_share_layout_square);

		// The comment count shown here is later parsed back as an integer in onActivityResult, so
		// this text must stay a plain number.
		commentNum.setText(String.valueOf(guess.getCommentNum()));
		questionButton.setTextColor(getResources().getColor(R.color.white));
		questionButton.setChecked(true);
		participantNum.setText(guess.getParticipantNum()+"人参与");
		ImageManager.displayPortrait(guess.getPortraitUrl(), portrait);
		nickname.setText(guess.getNickname());
		
		// The evidence icon is shown whenever the evidence list is non-null, even if it is empty.
		if(guess.getEvidences()!=null){
			prof.setVisibility(View.VISIBLE);
		}else{
			prof.setVisibility(View.INVISIBLE);
		}
		
		// The evidence click is wired only when the operation code allows it, and it always opens
		// the first evidence file.
		if(GuessOperationChecker.checkAddEvidence(operaterCode)){
			
			prof.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getPopupWindow(guess.getEvidences().get(0).getFileUrl());
					// No dimming is applied when this popup is shown, but dismissing it sets the
					// window alpha back to 1.0.
					popupWindow.showAtLocation((View) findViewById(R.id.guess_detail_container), Gravity.CENTER, 0, 0);
				}
			});
		}
	
		content.setText(guess.getContent().trim());
		questionContent.setText(guess.getContent().trim());
		
		// Price type 0 shows the value as whole beans, type 1 shows it as a red-packet amount and
		// type 3 shows the free-text description; any other type keeps the layout's default text.
		switch(guess.getPriceType()){
		case 0:		
			// The cast drops the fraction, so a value of 12.8 is shown as 12.
			price.setText(Html.fromHtml("胜负只在<font color=#f75842>"+(int)guess.getPriceValue()+"</font>猜豆之间"));
			break;
		case 1:
			price.setText(Html.fromHtml("猜中共享<font color=#f75842>"+guess.getPriceValue()+"</font>元红包"));
			break;
		case 3:
			price.setText(Html.fromHtml("<font color=#f75842>"+guess.getPriceDesc()+"</font>"));
			break;
		}			
		
		// The popup receives the already formatted price text, so it repeats exactly what the
		// price line shows.
		price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPricePopuptWindow(price.getText().toString());
				showPopUpWindow(v, Gravity.CENTER, 0, 0);
			}
		});
		
		guessQrCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String qrcodeString =  QRGenerateUtil.getGuessRequestString(guess.getGuessId());
				Intent i = new Intent(getActivity(),Generatectivity.class);
				i.putExtra("common_qrcode_string", qrcodeString);
				startActivity(i);
			}
		});
		
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharePopUpWindow sharePopUpWindow = new SharePopUpWindow(GuessDetailForSquareActivity.this, R.layout.layout_share_guess, GuessDetailForSquareActivity.this.guess);
				sharePopUpWindow.showWindow(arg0);
			}
		});
		
		// One picture uses the large item in row one. Two or four pictures use the medium item,
		// two per row. Any other count uses the small item, three per row, with every picture from
		// the seventh on going into row three. For example, five pictures give 3 in row one and 2
		// in row two, and seven give 3, 3 and 1.
		if(guess.getFiles()!=null && guess.getFiles().size()>0){
			int size = guess.getFiles().size();
			if(size==1){
				rowOne.addView(createImageView(guess.getFiles().get(0),R.layout.layout_guess_detail_pic_item_max,0));
			}else if(size==2 || size==4){
				for(int i=0;i<size;i++){
					if(i<2){
						rowOne.addView(createImageView(guess.getFiles().get(i),R.layout.layout_guess_detail_pic_item_mid,i));
					}else{
						rowTwo.addView(createImageView(guess.getFiles().get(i),R.layout.layout_guess_detail_pic_item_mid,i));
					}
				}			
			}else{
				for(int i=0;i<size;i++){
					if(i<3){
						rowOne.addView(createImageView(guess.getFiles().get(i),R.layout.layout_guess_detail_pic_item,i));
					}else if(i>=3 && i<6){
						rowTwo.addView(createImageView(guess.getFiles().get(i),R.layout.layout_guess_detail_pic_item,i));
					}else{
						rowThree.addView(createImageView(guess.getFiles().get(i),R.layout.layout_guess_detail_pic_item,i));
					}
				}		
			}
		}
		// initial answer with type
		int answerType = guess.getGuessAnswerType();
		final LinearLayout customContainer = (LinearLayout) findViewById(R.id.guess_detail_custom_container);
		final LinearLayout line = (LinearLayout) findViewById(R.id.separate_line);
		switch(answerType){
		case 1:
			guessAnswers = guess.getAnswers();
			customContainer.setVisibility(View.GONE);
			// The first answer's own type decides the layout for the whole list: type 1 means
			// picture answers and type 0 means text options.
			if(guessAnswers!=null && guessAnswers.size()>0 && guessAnswers.get(0).getAnswerType()==1){
				line.setVisibility(View.INVISIBLE);
				answerRowOne = (LinearLayout)answerView.findViewById(R.id.guess_detail_row_one);
				answerRowTwo = (LinearLayout)answerView.findViewById(R.id.guess_detail_row_two);
				answerRowThree = (LinearLayout)answerView.findViewById(R.id.guess_detail_row_three);
				createAnswerGroup(guessAnswers,false,answerRowOne,answerRowTwo,answerRowThree);			
				int size = guessAnswers.size();
				// The indexes given here must match the placement rules in createAnswerGroup. With
				// two or four answers, row two starts at index 2; otherwise rows two and three
				// start at 3 and 6. A single answer takes the else branch and gets index 0.
				if(size==2 || size==4){
					int rowOneNum = answerRowOne.getChildCount();
					int rowTwoNum = answerRowTwo.getChildCount();
					for(int i=0;i<rowOneNum;i++){
						View rowOneItem = answerRowOne.getChildAt(i);
						clickanswerPicToJoin(rowOneItem,i);
					}
					for(int i=0;i<rowTwoNum;i++){
						View rowTwoItem = answerRowTwo.getChildAt(i);
						clickanswerPicToJoin(rowTwoItem,i+2);
					}
				}else{
					int rowOneNum = answerRowOne.getChildCount();
					int rowTwoNum = answerRowTwo.getChildCount();
					int rowThreeNum = answerRowThree.getChildCount();
					for(int i=0;i<rowOneNum;i++){
						View rowOneItem = answerRowOne.getChildAt(i);
						clickanswerPicToJoin(rowOneItem,i);
					}
					for(int i=0;i<rowTwoNum;i++){
						View rowTwoItem = answerRowTwo.getChildAt(i);
						clickanswerPicToJoin(rowTwoItem,i+3);
					}
					for(int i=0;i<rowThreeNum;i++){
						View rowThreeItem = answerRowThree.getChildAt(i);
						clickanswerPicToJoin(rowThreeItem,i+6);
					}
				}		
			}else if(guessAnswers!=null && guessAnswers.size()>0 && guessAnswers.get(0).getAnswerType()==0){
				// The total number of choosers is the denominator for every option's percentage
				// and bar width in initAnswerItem.
				int chooseNumSUm = 0;
				int size = guessAnswers.size();
				for(int i=0;i<size;i++){
					chooseNumSUm = chooseNumSUm + guessAnswers.get(i).getChooserNum();
				}
				line.setVisibility(View.VISIBLE);
				selectLayout = (LinearLayout) findViewById(R.id.guess_detail_select_container);
				for(int i=0;i<size;i++){
					// When the answer can be seen, each option is drawn with its percentage and
					// bar and without a join button; otherwise the join button stays visible and
					// no percentage is shown.
					if(GuessOperationChecker.canSeeAnswer(guess)){
						selectLayout.addView(initAnswerItem(guessAnswers.get(i), chooseNumSUm, true,i,true));
					}else{
						selectLayout.addView(initAnswerItem(guessAnswers.get(i), chooseNumSUm, false,i,false));
					}
				}
			}
			break;
		// Answer type 0 is a free-text answer typed into the edit box.
		case 0:
			 customEditText = (EditText) findViewById(R.id.guess_custom_answer_edit);
			 answerConfirm = (TextView) findViewById(R.id.guess_answer_confirm_button);
			 line.setVisibility(View.INVISIBLE);
			 customEditText.requestFocus();
			// Code 1 is the only value that allows joining, matching checkParticipant.
			int participantCode = GuessOperationChecker.checkDoParticipants(operaterCode, stateCode);
			if(participantCode==1){
				// The edit box is disabled as soon as a non-empty answer is sent, and the join
				// reply enables it again before deciding the final state.
				customEditText.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Submit the answer on the "enter" key
							if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
								String answer = customEditText.getText().toString().trim();
								if(!StringUtil.isEmpty(answer)){
									customEditText.setEnabled(false);
									joinGuess(guess.getGuessId(), guess.getOrderNum(), guess.getDeadLine(), (int)guess.getPriceValue(), null, answer,0);
								}
							}
						// Returning false leaves the key event unconsumed, so the edit box still
						// handles it normally.
						return false;
					}
				});
				answerConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String answer = customEditText.getText().toString().trim();
						if(!StringUtil.isEmpty(answer)){
							customEditText.setEnabled(false);	 
							joinGuess(guess.getGuessId(), guess.getOrderNum(), guess.getDeadLine(), (int)guess.getPriceValue(), null, answer,0);
						}
					}
				});
			}else if(GuessOperationChecker.canSeeAnswer(guess)){
				answerConfirm = (TextView) findViewById(R.id.guess_answer_confirm_button);
				answerConfirm.setVisibility(View.GONE);
				customEditText.setText(guess.getAnswer());
				customEditText.setEnabled(false);
			}else{
				// Otherwise the button stays live, but checkParticipant runs first and shows the
				// reason why the user cannot join.
				answerConfirm = (TextView) findViewById(R.id.guess_answer_confirm_button);
				answerConfirm.setVisibility(View.VISIBLE);
				customEditText.setEnabled(true);
				answerConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String answer = customEditText.getText().toString().trim();	
						if(checkParticipant()) 
							joinGuess(guess.getGuessId(), guess.getOrderNum(), guess.getDeadLine(), (int)guess.getPriceValue(), null, answer, 0);
					}
				});
			}
			break;
		}
		
		// Both tab texts are reset first and the checked one is then set to white, so exactly one
		// tab is highlighted after each change.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {          
	           @Override
	            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
	        	   questionButton.setTextColor(getResources().getColor(R.color.text_color));
	        	   answerButton.setTextColor(getResources().getColor(R.color.text_color));
	                RadioButton radioButton = (RadioButton)radioGroup.findViewById(checkId);  
	                radioButton.setTextColor(Color.WHITE);
	                switch(checkId){
	                case R.id.guess_detail_radio_button_question:
	                	questionContainer.setVisibility(View.VISIBLE);
	                	answerView.setVisibility(View.INVISIBLE);
	                	break;
	                case R.id.guess_detail_radio_button_answer:
	                	answerView.setVisibility(View.VISIBLE);
	                	questionContainer.setVisibility(View.INVISIBLE);
	                	break;
	                }
	            }  
	        });
		
		commentLayout.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GuessCommentActivity.class);		
				intent.putExtra("guess_comment_key", guess.getGuessId());
				startActivityForResult(intent, TO_COMMENT);
			}
		});
		
		// The net result is the question tab shown and the answer panel hidden, matching the
		// question button checked above.
		questionContainer.setVisibility(View.VISIBLE);
		answerView.setVisibility(View.VISIBLE);
		answerView.setVisibility(View.INVISIBLE);
	
		// Runs on every successful load; any timer from an earlier load is cancelled first. When the
		// deadline has already passed, onFinish is expected to show the finished text straight
		// away.
		if(countDownTimer != null) countDownTimer.cancel();
		countDownTimer = new CountDownTimer(DateTimeUtil.getInternalTime(guess.getDeadLine()), 1000) {
		    // The three fields are computed as secondRest/3600, the remainder/60 and the final
		    // remainder. For example, 7,384,000 ms gives 7384 s, then 2, (7384-7200)/60 = 3 and
		    // 7384-7200-180 = 4, shown unpadded as "2:3:4".
		    public void onTick(long millisUntilFinished) {
		    	 long secondRest = millisUntilFinished/1000;
 				 long day = secondRest/3600;
 		         long hour = (secondRest-day*3600)/60;
 	             long second =secondRest-day*3600-hour*60;
 	             // The countdown text is used only while the first field is below 24, which is
 	             // under 86,400 seconds; longer waits show the over-one-day string instead.
 	             if(day<24){
 	            	 deadline.setText((day)+":"+(hour)+":"+(second));
 	             }else{
 	            	deadline.setText(getString(R.string.guess_publish_over_one_day));
 	             }
		    }

			@Override
			public void onFinish() {
				deadline.setText(getResources().getString(R.string.guess_finish));
			}
		};
		countDownTimer.start();
		
		portrait.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),SearchUserDetailActivity.class);
				i.putExtra("user_id",guess.getUserId());
				startActivity(i);
			}
		});
		
		// The joined-users screen gets two flags: can_see_answer is true only when isFinish is 1,
		// and can_see_reward is true only when isConfirm is 1.
		participantNumContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),JoinUserActivity.class);
				intent.putExtra("guess_join_type_key",1);
		        intent.putExtra("guess_id_key", guess.getGuessId());
		        if(guess.getIsFinish()==1){
		            intent.putExtra("can_see_answer", true);
		        }else{
		            intent.putExtra("can_see_answer", false);        
		        }
		        
		        if(guess.getIsConfirm()==1){
		        	intent.putExtra("can_see_reward", true);
		        }else{
		        	intent.putExtra("can_see_reward", false); 
		        }
		        
		        startActivity(intent);
			}
		});
		
		backLayout.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Sends a join request for either a chosen answer id or a free-text answer, then shows the
	 * loading state until the reply. index is read only by the text-option branch of the reply, to
	 * mark which option was picked; picture and free-text joins pass 0.
	 */
	private void joinGuess(String guessId,Long orderNum,Long deadLine,int score,String answerId,String answer,final int index) {
		int i=0;
		// The stake is sent only when the guess needs a score. With priceValue 50 and isNeedScore
		// 0, the request carries 0.
		if(guess.getIsNeedScore()==1) i = score;
		logic.joinGuess(guessId, orderNum, deadLine,i, answerId, answer, guess.getLimitedNum(), createUIEventListener(new EventListener() {
		
			@Override
			public void onEvent(EventId eventId, EventArgs args) {
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode(); 
				stopLoading();
				// The edit box is enabled again on every reply, so a failed free-text join lets
				// the user edit and retry.
				if(customEditText != null) customEditText.setEnabled(true);
				switch (errCode) {
				case Success:
					// 参与人数+1， 所有答案为参与状态
					participantNum.setText(guess.getParticipantNum()+1+"人参与");
					Alert.Toast(getString(R.string.guess_join_success));
					int answerType = guess.getGuessAnswerType();
					switch(answerType){
					// A successful free-text join locks the box and hides the confirm button.
					case 0:
						customEditText.setEnabled(false);
						answerConfirm.setVisibility(View.INVISIBLE);
						break;
					case 1:
						// 图片答案处理为客户端处理
						guessAnswers = guess.getAnswers();
						// Picture answers are rebuilt with isParticipanted true, so the join
						// confirm marks are hidden and only a visible correct answer keeps its
						// mark.
						if(guessAnswers!=null && guessAnswers.size()>0 && guessAnswers.get(0).getAnswerType()==1){
							answerRowOne.removeAllViews();
							answerRowTwo.removeAllViews();
							answerRowThree.removeAllViews();
							createAnswerGroup(guessAnswers,true,answerRowOne,answerRowTwo,answerRowThree);	
						}else if(guessAnswers!=null && guessAnswers.size()>0 && guessAnswers.get(0).getAnswerType()==0){
							// The picked option is marked and its chooser count raised by one in
							// the stored list, then the whole list is redrawn after a separator
							// line. The total is recomputed from the updated counts so the
							// percentages include this vote.
							List<GuessAnswer> guesses = guess.getAnswers();
							guesses.get(index).setIsChoosed(1);
							guesses.get(index).setChooserNum(guesses.get(index).getChooserNum()+1);
							selectLayout.removeAllViews();
							selectLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_common_separate_line,null));
							int chooseSum = 0;
							for(GuessAnswer answer : guesses){
								chooseSum = chooseSum + answer.getChooserNum();
							}
							int size = guesses.size();
							for(int i=0;i<size;i++){
								GuessAnswer answer = guesses.get(i);
								View voteItem = initAnswerItem(answer, chooseSum, true,i,true);
								selectLayout.addView(voteItem);
							}
						}
						break;
					}
					break;
				// A shortfall of beans opens a dialog: the first button opens the charge screen
				// for beans and closes the dialog, and the second only closes it.
				case ResultGoldNotSufficient:
					final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
					dialogBuilder
				     .withTitle(null)
				     .withMessage(R.string.guess_beans_deficiency)
				     .withDuration(300)
				     .withEffect(Effectstype.Fadein)
				     .isCancelableOnTouchOutside(false)
				     .setButton1Click(new OnClickListener() {			
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),ChargeDiamondActivity.class);
							intent.putExtra("type", "source_beans");
							intent.addFlags(1002);
							startActivity(intent);
							dialogBuilder.dismiss();
						}
					}).setButton2Click(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialogBuilder.dismiss();
						}
					}).show();
						break;
				case JoinNumIsOver:
					Alert.Toast(getString(R.string.guess_join_num_is_over));
					break;
				default:
					// Every other error code, including JoinNumIsOver's siblings not listed here,
					// is logged and shown as a general join error.
					Log.d(GuessDetailForSquareActivity.this.getActivity().toString(), getString(R.string.guess_join_error));
					Alert.Toast(getString(R.string.guess_join_error));
					break;
				}
			}
		}));
		// The loading state is started after the request is issued and is stopped first thing in
		// the reply listener.
		startLoading();
	}
	
	/**
	 * The viewer gets the full file URLs, while the grid shows thumbnails, together with the
	 * position of the tapped picture. ArrayList is Serializable, so the list can travel as an
	 * extra.
	 */
	private void jumpToPicViewPager(List<GuessAnswer> guessAnswers,int index){
		List<String> photoUrls = new ArrayList<String>();
		for(int i=0;i<guessAnswers.size();i++){
			photoUrls.add(guessAnswers.get(i).getFileUrl());
		}
		Intent intent = new Intent(GuessDetailForSquareActivity.this.getActivity(),PictureViewPagerActivity.class);
		intent.putExtra("photos", (Serializable)photoUrls);
		intent.putExtra("index", index);
		startActivity(intent);
	}
	
	/**
	 * Same as jumpToPicViewPager but for the question's own pictures.
	 */
	private void jumpToQuestionViewPager(List<File> files,int index){
		List<String> photoUrls = new ArrayList<String>();
		for(int i=0;i<files.size();i++){
			photoUrls.add(files.get(i).getFileUrl());
		}
		Intent intent = new Intent(GuessDetailForSquareActivity.this.getActivity(),PictureViewPagerActivity.class);
		intent.putExtra("photos", (Serializable)photoUrls);
		intent.putExtra("index", index);
		startActivity(intent);
	}
	
	/**
	 * The popup is focusable and wraps the evidence image, which is loaded from the given URL.
	 */
	protected void initPopuptWindow(String url) {
        View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.layout_popup_window_prof, null, false);
        
        popupWindow = new PopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        ImageView view = (ImageView) popupWindowView.findViewById(R.id.prof_image);
        ImageManager.displayImageDefault(url, view);
        // Touching the popup dismisses it, restores full window alpha and clears the field, so the
        // next getPopupWindow call creates a fresh popup.
        popupWindowView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
					setParentBG(1.0f);
					popupWindow = null;
				}
				return false;
			}
		});
	}
	
	/**
	 * Requests the guess with the current queryType. Only a successful reply rebuilds the screen;
	 * any other code shows an unknown-error toast and leaves the current views as they are.
	 */
	private void getGuessDetail(String guessId){
		
		logic.getGuessDetail(guessId, queryType, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId eventId, EventArgs args) {
				stopLoading();
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode(); 
				// args must be a GuessEventArgs even on failure, because it is cast before the
				// error code is checked. A failure is told in a toast.
				GuessEventArgs guessEventArgs = (GuessEventArgs) args;
				switch (errCode) {
				case Success:
					// Both codes are derived from the new guess before initView, because initView
					// and every later participation check read them.
					guess = guessEventArgs.getGuess();
					stateCode = GuessOperationChecker.genStatusCode(guess);
					operaterCode = GuessOperationChecker.getOperationCode(stateCode);
					initView();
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
	 * If a popup already exists it is dismissed and the alpha is restored, and the same popup
	 * object is kept; only a null field leads to a new popup.
	 */
	private void getPopupWindow(String url) {  
        if (popupWindow != null) {
        	setParentBG(1.0f);
        	popupWindow.dismiss();
        } else {
            initPopuptWindow(url);
        }  
    } 
	
	/**
	 * Changes the alpha of the activity window; the popups pass 0.5 to dim the window and 1.0 to
	 * restore it.
	 */
	private void setParentBG(float alpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().setAttributes(lp);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate on first start and again after every return, for example from the
		// comment or charge screens, so the details are reloaded each time.
		if(guessId != null)getGuessDetail(guessId);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick calls, which would otherwise keep writing into the
		// deadline view of a destroyed activity.
		if(countDownTimer != null) countDownTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Places picture answers with the same row rules as the question pictures in initView: one
	 * large, two or four at two per row, otherwise three per row with the rest in row three.
	 * isParticipanted is passed to every item to decide whether its join mark shows.
	 */
	private void createAnswerGroup (List<GuessAnswer> guessAnswers,boolean isParticipanted,LinearLayout answerRowOne,LinearLayout answerRowTwo,LinearLayout answerRowThree) {
		int size = guessAnswers.size();
		if(size==1){
			answerRowOne.addView(createImageView(guessAnswers.get(0),R.layout.layout_guess_detail_pic_item_max,isParticipanted,0));
		}else if(size==2 || size==4){
			for(int i=0;i<size;i++){
				if(i<2){
					answerRowOne.addView(createImageView(guessAnswers.get(i),R.layout.layout_guess_detail_pic_item_mid,isParticipanted,i));
				}else{
					answerRowTwo.addView(createImageView(guessAnswers.get(i),R.layout.layout_guess_detail_pic_item_mid,isParticipanted,i));
				}
			}			
		}else{
			for(int i=0;i<size;i++){
				if(i<3){
					answerRowOne.addView(createImageView(guessAnswers.get(i),R.layout.layout_guess_detail_pic_item,isParticipanted,i));
				}else if(i>=3 && i<6){
					answerRowTwo.addView(createImageView(guessAnswers.get(i),R.layout.layout_guess_detail_pic_item,isParticipanted,i));
				}else{
					answerRowThree.addView(createImageView(guessAnswers.get(i),R.layout.layout_guess_detail_pic_item,isParticipanted,i));
				}
			}	
		}
	}
	
	/**
	 * Builds one question-picture cell showing the thumbnail; the join mark is always hidden, and
	 * a tap opens the viewer at this picture's index.
	 */
	private View createImageView(File file,int resLayout,final int index){
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(resLayout,null);
		ImageView imageView = (ImageView) view.findViewById(R.id.guess_detail_pic_item);
		LinearLayout confirm = (LinearLayout) view.findViewById(R.id.guess_answer_confirm_layout);
		ImageManager.displayImageDefault(file.getThumbnailUrl(), imageView);
		confirm.setVisibility(View.GONE);	
		
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToQuestionViewPager(guess.getFiles(),index);
			}
		});
		return view;
	}
	
	/**
	 * Builds one picture-answer cell. The confirm layout doubles as the join button and the
	 * correct-answer mark, so its final visibility depends on the order of the two checks below.
	 */
	private View createImageView(GuessAnswer answer,int resLayout,boolean isParticipanted,final int index){
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(resLayout,null);
		ImageView imageView = (ImageView) view.findViewById(R.id.guess_detail_pic_item);
		LinearLayout confirm = (LinearLayout) view.findViewById(R.id.guess_answer_confirm_layout);
		ImageView confirmImage = (ImageView) view.findViewById(R.id.guess_answer_confirm);
		ImageManager.displayImageDefault(answer.getThumbnailUrl(), imageView);
		// The join mark shows only when the user may join and has not just joined.
		if(GuessOperationChecker.checkDoParticipants(operaterCode, stateCode)==1 && !isParticipanted){
			confirm.setVisibility(View.VISIBLE);
		}else{
			confirm.setVisibility(View.GONE);
		}
		
		// When the answer can be seen, this overrides the previous check: the correct answer shows
		// the confirm icon and every wrong answer hides the mark.
		if(GuessOperationChecker.canSeeAnswer(guess) && answer.getIsCorrect()==1){
			confirmImage.setImageResource(R.drawable.ic_common_confirm_main);
			confirm.setVisibility(View.VISIBLE);
		}else if(GuessOperationChecker.canSeeAnswer(guess) && answer.getIsCorrect()!=1){
			confirm.setVisibility(View.GONE);
		}
		imageView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The tap reads the guessAnswers field, not the list passed to createAnswerGroup,
				// so the field must hold the same list for the index to match.
				jumpToPicViewPager(guessAnswers,index);
			}
		});
		return view;
	}
	
	/**
	 * Builds one text option. sum is a float so the ratios below are fractional. isSelected shows
	 * the result bar and percentage, isClick animates the bar, and either flag hides the join
	 * button.
	 */
	private View initAnswerItem(final GuessAnswer answer, float sum,boolean isSelected,final int index,boolean isClick){
		View view = getActivity().getLayoutInflater().inflate(R.layout.layout_guess_detail_select_answer, null);
		TextView answerText = (TextView) view.findViewById(R.id.answer_item_text);
		TextView answerBg = (TextView) view.findViewById(R.id.answer_bg);
		final FrameLayout joinFrameLayout = (FrameLayout) view.findViewById(R.id.guess_answer_item_radio);
		answerText.setText(answer.getAnswer());
		 if(isClick){
			 answerBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.encounters_right_to_left_in)); 
			 joinFrameLayout.setVisibility(View.GONE);
		 }
		if(isSelected){
			joinFrameLayout.setVisibility(View.GONE);
			TextView chooseNum = (TextView) view.findViewById(R.id.answer_item_percent);
			// The percentage is truncated: 1 chooser of 3 gives 33%. With a total of 0 the ratio
			// is NaN, which casts to 0, so the option shows 0% and a zero-width bar.
			chooseNum.setText(((int)(answer.getChooserNum()/sum*100))+"%");
			if(answer.getIsChoosed()==0 && answer.getIsCorrect()!=1){
				// Options that are neither chosen by the user nor correct get a colour by position
				// for indexes 0 to 7; from index 8 on, the layout's default background stays.
				switch(index){
				case 0:
					answerBg.setBackgroundColor(getResources().getColor(R.color.guess_enum_color_first));
					break;
				case 1:
					answerBg.setBackgroundColor(getResources().getColor(R.color.guess_enum_color_second));
					break;
				case 2:
					answerBg.setBackgroundColor(getResources().getColor(R.color.guess_enum_color_third));
					break;
				case 3:
					answerBg.setBackgroundColor(getResources().getColor(R.color.guess_enum_color_fourth));
					break;
				case 4:
					answerBg.setBackgroundColor(getResources().getColor(R.color.guess_enum_color_fifth));
					break;
				case 5:
					answerBg.setBackgroundColor(getResources().getColor(R.color.guess_enum_color_sixth));
					break;
				case 6:
					answerBg.setBackgroundColor(getResources().getColor(R.color.guess_enum_color_seventh));
					break;
				case 7:
					answerBg.setBackgroundColor(getResources().getColor(R.color.guess_enum_color_eighth));
					break;
				}
				// The bar width is the screen width times the chooser ratio, so with a 1080-pixel
				// screen a 25% option is 270 pixels wide.
				answerBg.setWidth((int) ((UIUtil.getScreenWidth(getActivity()))*(answer.getChooserNum()/sum)));
			}else{
				// The user's chosen option and the correct option share the main colour.
				answerBg.setWidth((int) ((UIUtil.getScreenWidth(getActivity()))*(answer.getChooserNum()/sum)));
				answerBg.setBackgroundColor(getResources().getColor(R.color.main));
			}
		}
		
		// The correct option is labelled only when the answer can be seen, and it is animated
		// whether or not isClick was set.
		if(GuessOperationChecker.canSeeAnswer(guess) && answer.getIsCorrect()==1){
			answerText.setText(new StringBuilder(answer.getAnswer()).append("(答案)"));
			answerBg.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.encounters_right_to_left_in)); 

		}
		
		// The join button checks permission first, then joins with this option's id and passes
		// index so the reply can mark this option.
		joinFrameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkParticipant()){
					joinGuess(guess.getGuessId(), guess.getOrderNum(), guess.getDeadLine(), (int)guess.getPriceValue(),answer.getAnswerId(), null,index);
				}
			}
		});
		return view;
	}
	
	/**
	 * index must be the answer's position in guessAnswers, as computed by the row offsets in
	 * initView.
	 */
	private void clickanswerPicToJoin(View rowItem,final int index){
		LinearLayout confirmLinear = (LinearLayout) rowItem.findViewById(R.id.guess_answer_confirm_layout);
		
		confirmLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean canParticipant = checkParticipant();
				if(canParticipant){
					// The answer is marked as chosen before the request goes out and stays marked
					// even if the join fails.
					guessAnswers.get(index).setIsChoosed(1);
					joinGuess(guess.getGuessId(), guess.getOrderNum(), guess.getDeadLine(), (int)guess.getPriceValue(), guessAnswers.get(index).getAnswerId(), null,0);
				}
			}
		});
	}
	
	/**
	 * Translates the participation code into a yes or no; only code 1 allows joining, and every
	 * other code shows a toast with the reason.
	 */
	private Boolean checkParticipant(){
		Boolean canParticipant = false;
		switch(GuessOperationChecker.checkDoParticipants(operaterCode, stateCode)){
		case 1:
			canParticipant = true;
			break;
		case 2:
			Alert.Toast(getString(R.string.guess_is_finished));
			break;
		case 3:
			Alert.Toast(getString(R.string.can_not_join_self_guess));
			break;
		case 4:
			Alert.Toast(getString(R.string.guess_is_joined));
			break;
		case 5:
			Alert.Toast(getString(R.string.can_not_join_v_guess));
			break;
		case 6:
			Alert.Toast(getString(R.string.guess_not_for_you));
			break;
		case 7:
			Alert.Toast(getString(R.string.can_not_join_stranger_guess));
			break;
		// Unknown codes show the same message as code 7.
		default:
			Alert.Toast(getString(R.string.can_not_join_stranger_guess));
			break;
		}
		return canParticipant;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The comment screen returns how many comments were added, which is added to the shown
		// count; with 4 shown and 2 returned, the count becomes 6. A missing extra adds 0.
		if(data!=null && requestCode == TO_COMMENT){
			int newNum = data.getIntExtra("comment_num", 0);
			String oldNum = commentNum.getText().toString();
			commentNum.setText(String.valueOf(Integer.parseInt(oldNum)+newNum));
		}
		// The result is also forwarded to the share component once, whatever its request code,
		// before the base class handles it.
		if (wbComponent != null) {
	        wbComponent.onActivityResult(requestCode, resultCode, data);
	        wbComponent = null;
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The parameter holds the price text, not a URL. A new full-screen popup with a transparent
	 * background is created on each call, and its image view is hidden.
	 */
	protected void initPricePopuptWindow(String url) {
        View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.layout_popup_window_price, null, false);
        ImageView img = (ImageView) popupWindowView.findViewById(R.id.prof_image);
        img.setVisibility(View.INVISIBLE);
        // The dismiss listener restores the window alpha however the popup is closed.
        pricePopupWindow = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        pricePopupWindow.setAnimationStyle(R.style.popup_animation);
        TextView view = (TextView) popupWindowView.findViewById(R.id.guess_price_text);
        pricePopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setParentBG(1.0f);
			}
		});
        pricePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.setText(url);
        // Touching the popup dismisses it and clears the field; the dismiss listener then restores
        // the alpha.
        popupWindowView.setOnTouchListener(new OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if(pricePopupWindow!=null&&pricePopupWindow.isShowing()){
        			pricePopupWindow.dismiss();
        			pricePopupWindow = null;
        		}
        		return false;
        	}
        });
	}
	
	 /**
	  * Shows the price popup only if it exists and is not already showing, and dims the window
	  * behind it to half alpha.
	  */
	 private void showPopUpWindow(View parentView, int gravity,
		        int offsetX, int offsetY) {
		    
		    if (pricePopupWindow != null && !pricePopupWindow.isShowing()) {
		    	pricePopupWindow.showAtLocation(parentView, gravity, offsetX, offsetY);
		    	setParentBG(0.5f);
		    }
		}
	
}
