/*
 * Opens a user's detail page from a user id. It reads the "user_id" extra, asks UserLogic for that
 * user's info, and on success forwards the returned OtherUserInfo to UserDetailActivity, then
 * finishes. It sets no layout of its own and serves only as a loading step between screens.
 */
package com.zaldefen.guess.business.main.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.OtherUserInfo;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.UserDetailActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

public class SearchUserDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String intentUserId = getIntent().getStringExtra("user_id");
		// The id is passed on as read, which is null when the extra is absent.
		getOtherUserInfo(intentUserId);
	}
	/**
	 * 获取他人用户详情
	 */
	private void getOtherUserInfo(String userId){
		UserLogic userLogic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.getOtherUserInfo(userId, createUIEventListener(new EventListener(){
			@Override
			public void onEvent(EventId id, EventArgs args) {
				stopLoading();
				UserEventArgs userArgs = (UserEventArgs)args;
				OperErrorCode errorCode = userArgs.getErrCode();
				// On any error the loading indicator stops and this activity closes, since it has
				// nothing to show.
				if(errorCode == OperErrorCode.Success){
					OtherUserInfo mUserDetailUserInfo = userArgs.getOtherUserInfo();
					Intent intent = new Intent(getActivity(),UserDetailActivity.class);
					// The key is "userId", but the value is the whole OtherUserInfo object, so
					// UserDetailActivity must read it under that key.
					intent.putExtra("userId", mUserDetailUserInfo);
					startActivity(intent);
					finish();
				}else{
					finish();
				}
			}
		}));
		// Loading starts after the request is issued, and the listener's first step stops it on
		// every outcome.
		startLoading();
	}
}
