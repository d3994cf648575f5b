/*
 * Shows the result of one guess passed in through the intent: its correct answer, its price
 * description and the users who joined it. onCreate reads the Guess first, because both the header
 * text and the adapter depend on it. The adapter renders each joined user and checks the same
 * guess to decide whether the answer row is shown. The action bar only offers a back control that
 * closes the screen.
 */
package com.zaldefen.guess.business.guess.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class GuessResultActivity extends BaseActivity {
	private ListView listView;
	private TextView answer;
	private TextView price;
	private Guess guess;
	
	private ConfirmAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_guess_result);
		
		this.initActionBar();
		
		// The Guess extra is required, because every later line dereferences it.
		guess = (Guess)this.getIntent().getSerializableExtra("to_user_confirm_key");
		answer = (TextView)this.findViewById(R.id.guess_confirm_answer);
		price = (TextView)this.findViewById(R.id.guess_confirm_price);
		// answer type 1: option answer, shown by option index
		if(guess.getGuessAnswerType()==1){
			// For option answers the text is a fixed prefix followed by StringUtil.checkEume
			// applied to the answer's order number, not the answer text itself.
			answer.setText("选项"+StringUtil.checkEume(guess.getGuessAnswer().getAnswerOrderNum()));
		}else{
			answer.setText(guess.getGuessAnswer().getAnswer());
		}
		price.setText(guess.getPriceDesc());
		
		listView = (ListView)this.findViewById(R.id.option_confirm_list);
		adapter = new ConfirmAdapter();
		adapter.setUserList(guess.getJoinUser());
		listView.setAdapter(adapter);
	}
	
	private void initActionBar(){
		QCActionBar actionBar = (QCActionBar)this.findViewById(R.id.action_bar);
		ImageView leftBtn = (ImageView)actionBar.findViewById(R.id.bar_left);
		ImageView rightBtn = (ImageView)actionBar.findViewById(R.id.bar_right);
		LinearLayout leftLinear = (LinearLayout)actionBar.findViewById(R.id.iconLinear);
		leftBtn.setImageResource(R.drawable.ic_common_back);
		// INVISIBLE rather than GONE keeps the right slot's space, so the title stays where the
		// layout places it.
		rightBtn.setVisibility(View.INVISIBLE);
		
		TextView title = actionBar.setTitle(R.string.guess_result_reward_hint);
		
		leftLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuessResultActivity.this.finish();
			}
		});
	}
	
	/**
	 * Backs the list with the joined users of the guess. getCount relies on setUserList having run
	 * first, which onCreate does before attaching the adapter.
	 */
	private class ConfirmAdapter extends BaseAdapter{
		private List<User> userList;
		
		@Override
		public int getCount() {
			return this.userList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			User user = userList.get(position);
			// Rows are recycled. A new row inflates the layout and caches its child views in a
			// ViewHolder stored as its tag, while a reused row takes that holder back instead of
			// searching its views again.
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GuessResultActivity.this.getActivity()).inflate(R.layout.layout_option_confirm_item, null);
				
				holder.protrait = (ImageView)convertView.findViewById(R.id.user_portrait);
				holder.nickname = (TextView)convertView.findViewById(R.id.user_nickname);
				holder.gender = (ImageView)convertView.findViewById(R.id.user_gender);
				holder.confirm = (ImageView)convertView.findViewById(R.id.user_confirm);
				
				holder.answer = (TextView)convertView.findViewById(R.id.user_answer);
				holder.answerLayout = (LinearLayout)convertView.findViewById(R.id.user_answer_linear);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			ImageManager.displayImageDefault(user.getPortraitURL(), holder.protrait);
			holder.nickname.setText(user.getNickName());
			if(user.getGender()==1){
				holder.gender.setImageResource(R.drawable.ic_guess_list_item_male);
			}else{
				holder.gender.setImageDrawable(null);
			}
			
			// only free-text answers (type 0) show the user's answer
			if(GuessResultActivity.this.guess.getGuessAnswerType()!=0){
				holder.answerLayout.setVisibility(View.GONE);
			}else{
				holder.answer.setText(user.getUserAnswer());
			}
			
			holder.confirm.setVisibility(View.GONE);
			return convertView;
		}
		
		public List<User> getUserList() {
			return userList;
		}

		/**
		 * A null list is replaced by an empty one so getCount and getView need no null checks; a
		 * non-null list is kept by reference.
		 */
		public void setUserList(List<User> userList) {
			if(userList==null){
				this.userList = new ArrayList<User>();
			}else{
				this.userList = userList;
			}
		}

		private class ViewHolder{
			private ImageView protrait;
			private TextView nickname;
			private ImageView gender;
			private TextView answer;
			private LinearLayout answerLayout;
			private ImageView confirm;
		}
	}
}
