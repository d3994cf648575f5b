/*
 * Lists the users tied to one guess, ten per request, through GuessLogic.getJoinUsers. The intent
 * supplies the guess id, a query type that picks the title and is passed to the query, and two
 * flags that decide whether rows show answers and result labels. onCreate and pull-to-refresh
 * request the first page with no join-time cursor. Reaching the end requests the next page from
 * the last loaded user's join time. The callback replaces or extends the list shared with the
 * adapter, then ends the list's refresh state.
 */
package com.zaldefen.guess.business.guess.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.GeneralListView;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class JoinUserActivity extends BaseActivity {
	private GeneralListView joinUserListView;
	
	private JoinUserAdapter joinUserAdapter;
	/**
	 * After setUserList this is the same object the adapter reads, so appending to it changes what
	 * the list shows.
	 */
	private List<User> joinUserList = new ArrayList<User>();
	/**
	 * Holds the users of the latest response; a first-page response becomes the shared list
	 * itself.
	 */
	private List<User> newData = new ArrayList<User>();
	private String guessId;
	private boolean canSeeAnswer;
	private boolean canSeeReward;
	
	private int queryType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_join_user);
		
		// A missing type reads as 0, which falls to the rewarded-users title. Missing flags read
		// as false, hiding answers and result labels.
		queryType = this.getIntent().getIntExtra("guess_join_type_key", 0);
		guessId = this.getIntent().getStringExtra("guess_id_key");
		canSeeAnswer = this.getIntent().getBooleanExtra("can_see_answer", false);
		canSeeReward = this.getIntent().getBooleanExtra("can_see_reward", false);
		
		this.initActionBar();
		
		joinUserListView = (GeneralListView)this.findViewById(R.id.guess_join_user_list);
		
		joinUserAdapter = new JoinUserAdapter();
		joinUserAdapter.setUserList(joinUserList);
		joinUserListView.setAdapter(joinUserAdapter);
		
		// A null join time marks a first-page request, which the callback answers by replacing the
		// list rather than appending to it.
		this.getJoinUserList(guessId, null, 10, queryType);
		
		joinUserListView.setonRefreshListener(new GeneralListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				JoinUserActivity.this.getJoinUserList(JoinUserActivity.this.guessId, null, 10, queryType);
			}
			
			@Override
			public void toLastRefresh() {
				// load the next page after the last loaded user's join time
				if(JoinUserActivity.this.joinUserAdapter.getUserList()!=null
						&&JoinUserActivity.this.joinUserAdapter.getUserList().size()>0){
					JoinUserActivity.this.getJoinUserList(JoinUserActivity.this.guessId, 
							JoinUserActivity.this.joinUserAdapter.getUserList().get(JoinUserActivity.this.joinUserAdapter.getUserList().size()-1).getJoinTime(),
							10, queryType);
				}
			}
		});
	}
	
	private void getJoinUserList(String guessId, Long joinTime, int size, int queryType){
		GuessLogic logic = (GuessLogic)LogicFactory.self().get(LogicFactory.Type.Guess);
		
		// The callback casts its arguments to both StatusEventArgs and GuessEventArgs, so the
		// logic must deliver a GuessEventArgs.
		logic.getJoinUsers(guessId, joinTime, size, queryType, this.createUIEventListener(new EventListener() {
			
			@Override
			public void onEvent(EventId id, EventArgs args) {
				OperErrorCode errCode = ((StatusEventArgs)args).getErrCode();
				GuessEventArgs guessEventArgs = (GuessEventArgs)args;
				
				JoinUserActivity.this.newData = guessEventArgs.getUserList();
				
				switch(errCode){
				case Success:
					// A non-null joinTime means a next page appended to the shared list: ten
					// loaded users plus a page of ten gives twenty rows. A null joinTime means a
					// first page that replaces everything loaded before. A null user list leaves
					// the rows unchanged.
					if(joinTime!=null&&JoinUserActivity.this.newData!=null){
						JoinUserActivity.this.joinUserList.addAll(JoinUserActivity.this.newData);
						
						JoinUserActivity.this.joinUserAdapter.setUserList(JoinUserActivity.this.joinUserList);
						JoinUserActivity.this.joinUserAdapter.notifyDataSetChanged();
					}else if(joinTime==null&&JoinUserActivity.this.newData!=null){
						JoinUserActivity.this.joinUserList = JoinUserActivity.this.newData;
						
						JoinUserActivity.this.joinUserAdapter.setUserList(JoinUserActivity.this.joinUserList);
						JoinUserActivity.this.joinUserAdapter.notifyDataSetChanged();
					}
					break;
				}
				// Runs for every error code, not only Success, so the list leaves its refreshing
				// state even when nothing was loaded.
				JoinUserActivity.this.joinUserListView.onRefreshComplete();
			}
		}));
	}
	
	private void initActionBar(){
		QCActionBar actionBar = (QCActionBar)this.findViewById(R.id.action_bar);
		ImageView leftBtn = (ImageView)actionBar.findViewById(R.id.bar_left);
		ImageView rightBtn = (ImageView)actionBar.findViewById(R.id.bar_right);
		LinearLayout leftLinear = (LinearLayout)actionBar.findViewById(R.id.iconLinear);
		leftBtn.setImageResource(R.drawable.ic_common_back);
		rightBtn.setVisibility(View.INVISIBLE);
		
		// query type 1: all joined users, 2: users with the right answer, otherwise rewarded users
		if(queryType==1){
			actionBar.setTitle(R.string.guess_all_join_user);
		}else if(queryType==2){
			actionBar.setTitle(R.string.guess_all_right_user);
		}else{
			actionBar.setTitle(R.string.guess_all_reward_user);
		}
		
		leftLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JoinUserActivity.this.finish();
			}
		});
	}
	
	private class JoinUserAdapter extends BaseAdapter{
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
			// Declared final so the portrait click listener created below can capture this row's
			// user.
			final User user = userList.get(position);
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(JoinUserActivity.this.getActivity()).inflate(R.layout.layout_guess_join_user_item, null);
				
				holder.protrait = (ImageView)convertView.findViewById(R.id.user_portrait);
				holder.nickname = (TextView)convertView.findViewById(R.id.user_nickname);
				holder.gender = (ImageView)convertView.findViewById(R.id.user_gender);
				holder.answer = (TextView)convertView.findViewById(R.id.user_answer);
				holder.answerLayout = (LinearLayout)convertView.findViewById(R.id.user_answer_linear);
				
				holder.isWin = (TextView)convertView.findViewById(R.id.guess_is_win);
				holder.isRight = (TextView)convertView.findViewById(R.id.guess_is_right);
				holder.optionContainer = (LinearLayout)convertView.findViewById(R.id.guess_option_container);
				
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
			
			if(JoinUserActivity.this.canSeeAnswer){
				holder.answerLayout.setVisibility(View.VISIBLE);
				// Type 0 shows the user's free-text answer; any other type shows
				// getUserAnswerIndex instead.
				if(user.getGuessAnswerType()==0){
					holder.answer.setText(user.getUserAnswer());
				}else{
					holder.answer.setText(user.getUserAnswerIndex());
				}
			}else{
				holder.answerLayout.setVisibility(View.GONE);
			}
			
			if(JoinUserActivity.this.canSeeReward){
				holder.optionContainer.setVisibility(View.VISIBLE);
				
				// isWin 1 shows the reward label and any other value the right-but-not-rewarded
				// label. Likewise, isAnswerRight 1 shows right and anything else shows wrong.
				if(user.getIsWin()==1){
					holder.isWin.setText(JoinUserActivity.this.getString(R.string.guess_result_reward));
				}else{
					holder.isWin.setText(JoinUserActivity.this.getString(R.string.guess_result_right_not_reward));
				}
				if(user.getIsAnswerRight()==1){
					holder.isRight.setText(JoinUserActivity.this.getString(R.string.guess_result_right));
				}else{
					holder.isRight.setText(JoinUserActivity.this.getString(R.string.guess_result_wrong));
				}
			}else{
				holder.optionContainer.setVisibility(View.GONE);
			}
			
			// The listener is replaced on every bind, so a recycled row opens the detail screen of
			// the user it currently shows, passed as "user_id".
			holder.protrait.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(JoinUserActivity.this.getActivity(), SearchUserDetailActivity.class);
					intent.putExtra("user_id", user.getUserId());
					JoinUserActivity.this.startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		public List<User> getUserList() {
			return userList;
		}

		/**
		 * Keeps the given list by reference, which is how appends to joinUserList reach the rows;
		 * null becomes a fresh empty list.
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
			
			private TextView isWin;
			private TextView isRight;
			private LinearLayout optionContainer;
		}
	}
}
