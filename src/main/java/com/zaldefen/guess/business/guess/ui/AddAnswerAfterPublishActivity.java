/*
 * A screen for entering or picking a quiz's answer and submitting it. onCreate reads the quiz id
 * and query type from the intent and asks GuessLogic for the quiz detail. The layout is inflated
 * only when that request succeeds, so the guess and all view fields stay null until then. initView
 * shows the question text and its thumbnails, then either a free-text box (answer type 0) or the
 * existing text choices with single-choice check marks (type 1). The action bar's operator area
 * submits the typed text or the chosen choice's id through addAnswer, which finishes with
 * RESULT_OK on success.
 */
package com.zaldefen.guess.business.guess.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.ImageManager;

import java.util.List;

public class AddAnswerAfterPublishActivity extends BaseActivity {
	private TextView question;
	private LinearLayout questionPicContainer;
	private LinearLayout answerContainer;
	private GuessLogic logic;
	private Guess guess;
	private String guessId;
	private int queryType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logic = (GuessLogic)LogicFactory.self().get(LogicFactory.Type.Guess);
		// A missing type extra defaults to 0. With no id extra no request is made and no content
		// view is ever set.
		queryType = getIntent().getIntExtra("guess_type_key", 0);
		guessId = getIntent().getStringExtra("guess_id_key");
		if(guessId != null){
			getGuessDetail(guessId);
		}
	}
	@SuppressLint("InflateParams") 
	private void initView(){
		setContentView(R.layout.activity_add_answer_after_publish);
		initActionBar();
		questionPicContainer = (LinearLayout) findViewById(R.id.guess_question_pic_container);
		answerContainer = (LinearLayout) findViewById(R.id.guess_answer_container);
		question = (TextView) findViewById(R.id.guess_question);
		question.setText(guess.getContent());
		// An empty or null file list skips the thumbnail block.
		if(guess.getFiles() != null && guess.getFiles().size() > 0){
			questionPicContainer.addView(createQuestionPic(this.guess.getFiles()));
		}
		int answerType = guess.getGuessAnswerType();
		List<GuessAnswer> guessAnswers = guess.getAnswers();
		// Other answer types add nothing. Type 1 builds the choice list only when the first
		// answer's type is 0. clearConfirm and the submit handler both expect that list to be
		// child 0 of answerContainer, with the separator after it.
		switch(answerType)
		{
		case 0:
			answerContainer.addView(createAnswerCustomView());
			break;
		case 1:
			if(guessAnswers != null && guessAnswers.size() > 0 && guessAnswers.get(0).getAnswerType() == 0){
				answerContainer.addView(createAnswerTextView(guess.getAnswers()));
				answerContainer.addView(LayoutInflater.from(this).inflate(R.layout.layout_common_separate_line, null));
			}
			break;
		}
	}

	@SuppressLint("InflateParams")
	private View createQuestionPic(List<File> questionList){
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pic_container, null);
		LinearLayout rowOne = (LinearLayout) view.findViewById(R.id.guess_detail_row_one);
		LinearLayout rowTwo = (LinearLayout) view.findViewById(R.id.guess_detail_row_two);
		LinearLayout rowThree = (LinearLayout) view.findViewById(R.id.guess_detail_row_three);
		
		// Grid rule: 1 file gives one large image; 2 or 4 give mid-size images, two per row (4 →
		// 2+2); any other count gives three per row (5 → 3+2, 7 → 3+3+1), and every index from 6
		// up lands in the third row.
		int size = questionList.size();
		if(size==1){
			rowOne.addView(createImageView(guess.getFiles().get(0), R.layout.layout_guess_detail_pic_item_max));
		}else if(size==2 || size == 4){
			for(int i = 0; i <size; i++){
				if(i <2){
					rowOne.addView(createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item_mid));
				}else{
					rowTwo.addView(createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item_mid));
				}
			}
		}else{
			for(int i = 0; i<size; i++){
				if(i<3){
					rowOne.addView(createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item));
				}else if(i>=3 && i<6){
					rowTwo.addView(createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item));
				}else{
					rowThree.addView(createImageView(guess.getFiles().get(i), R.layout.layout_guess_detail_pic_item));
				}
			}
		}
		
		return view;
	}
	@SuppressLint("InflateParams")
	private View createAnswerTextView(List<GuessAnswer> guessAnswers){
		final int size = guessAnswers.size();
		LinearLayout view = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_text_container, null);
		for(int i=0; i<size; i++){
			View answerItem = LayoutInflater.from(getActivity()).inflate(R.layout.layout_guess_publish_answer_item, null);
			EditText editText =(EditText)answerItem.findViewById(R.id.guess_answer_item_text);
			// The text is shown read-only. The tag keeps the answer id, which the submit handler
			// sends instead of the text.
			editText.setEnabled(false);
			editText.setText(guessAnswers.get(i).getAnswer());
			editText.setTag(guessAnswers.get(i).getAnswerId());
			final ImageView confirm =(ImageView)answerItem.findViewById(R.id.guess_answer_item_check);
			answerItem.findViewById(R.id.guess_answer_item_radio).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Every mark is hidden before one is shown, so at most one choice is marked.
					// Tapping a marked choice leaves none marked.
					if(confirm.getVisibility()==View.GONE){
						clearConfirm();
						confirm.setVisibility(View.VISIBLE);
					}else{
						clearConfirm();
						confirm.setVisibility(View.GONE);
					}
					
				}});
			view.addView(answerItem);
		}
		return view;
	}
	
	@SuppressLint("InflateParams")
	private View createAnswerCustomView(){
		LinearLayout view = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_custom_container, null);
		EditText edit =(EditText)view.findViewById(R.id.guess_custom_answer_edit);
		edit.requestFocus();
		return view;
	}
	private void clearConfirm(){
		// This works only in the type 1 layout, where child 0 is the choice list. The radio clicks
		// that call it exist only there.
		LinearLayout answerLinear = (LinearLayout)answerContainer.getChildAt(0);
		int size = answerLinear.getChildCount();
		for(int i= 0; i<size; i++){
			ImageView confirm =(ImageView)answerLinear.getChildAt(i).findViewById(R.id.guess_answer_item_check);
			if(confirm != null)
				confirm.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("InflateParams")
	private View createImageView(File file, int resId){
		LinearLayout view = (LinearLayout)LayoutInflater.from(getActivity()).inflate(resId, null);
		ImageView image = (ImageView) view.findViewById(R.id.guess_detail_pic_item);
		
		LinearLayout confirm = (LinearLayout)view.findViewById(R.id.guess_answer_confirm_layout);
		
		ImageManager.displayImageDefault(file.getThumbnailUrl(), image);
		// The confirm overlay in the item layout is always hidden on this screen.
		confirm.setVisibility(View.GONE);
		
		return view;
	}
	
	private void getGuessDetail(String guessId){
		
		// The listener calls stopLoading on every outcome, which pairs it with the startLoading
		// that follows the request.
		logic.getGuessDetail(guessId,queryType, createUIEventListener(new EventListener(){
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
				GuessEventArgs guessEventArgs = (GuessEventArgs)args;
				switch (errCode) {
				case Success:
					// On success the fetched guess replaces the field and initView sets the
					// content view for the first time.
					guess = guessEventArgs.getGuess();
					initView();
					break;
				// On failure loading stops and a toast tells it; no view is set.
				default:
					Alert.Toast(R.string.error_code_unknown);
					break;
				
				}
			}
		}));
        startLoading();  
	}
	
	private void addAnswer(String guessId, String answer){
		GuessLogic logic = (GuessLogic)LogicFactory.self().get(LogicFactory.Type.Guess);
		logic.addAnswer(guessId, answer, createUIEventListener(new EventListener(){

			@Override
			public void onEvent(EventId id, EventArgs args) {
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
				GuessEventArgs args1 = (GuessEventArgs)args;
				switch(errCode)
				{
				case Success:
					// Reports success to the launching activity before this screen closes.
					setResult(RESULT_OK);
					finish();
					break;
				default:
					Notification.showNotification(getActivity(), getString(R.string.error_code_unknown));
					break;
				}
				
			}}));
	}
	
	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView leftIcon = (ImageView) actionBar.findViewById(R.id.bar_left);
		leftIcon.setImageResource(R.drawable.ic_common_back);
		
		LinearLayout iconLayout = (LinearLayout) actionBar
				.findViewById(R.id.iconLinear);
		
		LinearLayout opraterLayout = (LinearLayout) actionBar
				.findViewById(R.id.operatorLinear);
		TextView title = (TextView) actionBar.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.publish_guess_confirm_answer_title));
		
		iconLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		opraterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener is attached only inside initView, which runs after guess is set,
				// so guess is non-null here.
				int answerType = guess.getGuessAnswerType();
				switch(answerType)
				{
				case 0:
					EditText customAnswer = (EditText)answerContainer.getChildAt(0).findViewById(R.id.guess_custom_answer_edit);
					// Text is trimmed before the check, so input of only spaces prompts for an
					// answer instead of being sent.
					if(StringUtil.isEmpty(customAnswer.getText().toString().trim())){
						Notification.showNotification(getActivity(), getString(R.string.please_add_answer));
					}else{
						addAnswer(guess.getGuessId(), customAnswer.getText().toString().trim());
					}
					break;
				case 1:
					LinearLayout answerLinear = (LinearLayout)answerContainer.getChildAt(0);
					// Type 1 with no text choices leaves answerContainer empty, so getChildAt
					// returns null and nothing is submitted.
					if(answerLinear == null)
						break;
					int size = answerLinear.getChildCount();
					// Sends the id of each marked choice. Because the toggle keeps at most one
					// mark, this makes at most one addAnswer call, and none if nothing is marked.
					for(int i= 0; i<size; i++){
						View view = answerLinear.getChildAt(i);
						ImageView confirm =(ImageView)view.findViewById(R.id.guess_answer_item_check);
						if(confirm != null){
							if(confirm.getVisibility() == View.VISIBLE){
								EditText editText =(EditText)view.findViewById(R.id.guess_answer_item_text);
								addAnswer(guess.getGuessId(), editText.getTag().toString());
							}
						}
					}
					break;
				}
			}
		});
	}
	

}
