/*
 * Drives QQ login and QQ sharing through the Tencent SDK for one activity. Both flows report to
 * BaseUiListener, which tells them apart by shareFlag; once shareToQQ sets it, it stays true for
 * this object, so later completions take the share path. doQQLogin leads to the listener, which
 * stores the openid and fills the cached user from the QQ profile. If that user has no token yet,
 * the listener posts message 2 to qqHandler, which calls loginApp to sign in to the app server and
 * open the next screen. The host activity must pass its onActivityResult calls through so the SDK
 * can deliver results.
 */
package com.zaldefen.guess.business.user.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaldefen.guess.ZaldefenApplication;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.UserInfoActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.SuperActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQComponent {
	
	private Tencent mTencent;
	private SuperActivity mActivity;
	private boolean shareFlag = false;
	private String guessId;
	/**
	 * Selects what a successful share reports: 0 is a friend invitation, 1 is a shared guess.
	 */
	private int thirdPlatform;
	
	public QQComponent(SuperActivity activity) {
		mActivity = activity;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
	}
	
	public boolean isSupportQQ() {
		return false;
	}
	
	public void doQQLogin() {
		// Login only starts when the SDK has no valid session; otherwise this call does nothing.
		if (!mTencent.isSessionValid()) {
			mTencent.login(mActivity, "all", new BaseUiListener());
		}
	}
	
	public void doQQLogout(Activity activity) {
		mTencent.logout(activity);
	}
	
	public void shareToQQ(String title, String summary, String targetUrl,
			String ImageUrl, String appName, String guessId, int thirdPlatform) {
		// Stored for the listener, which reads them when the share completes.
		this.guessId = guessId; 
		this.thirdPlatform = thirdPlatform;
	    Bundle params = new Bundle();
	    params.putInt("req_type", 1);  
	    params.putString("title", title);
	    params.putString("summary", summary);
	    params.putString("targetUrl", targetUrl);
	    params.putString("imageUrl", ImageUrl);
	    params.putString("appName", appName);
	    params.putInt("cflag", 0x02);
	    mTencent.shareToQQ(mActivity, params, new BaseUiListener());
	    this.shareFlag = true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	class BaseUiListener implements IUiListener {
		public void onComplete(Object response) {
			if(shareFlag) {
				// A ret of 0 takes the success path. A missing ret field reads as 0 through optInt
				// and so also counts as success.
				int resultCode = ((JSONObject)response).optInt("ret");
				switch(thirdPlatform) {
				    case 0:
				    	if(resultCode == 0) {
				    	    // Reports the invitation to the server, and the reply is ignored; the
				    	    // guess branch below does the same for guessId.
				    	    UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
						    logic.inviteFriend(new EventListener(){
						    	@Override
						    	public void onEvent(EventId id, EventArgs args) {
						    		
					    		}
						    });
				    	} else {
				    		Toast.makeText(mActivity, mActivity.getString(R.string.invite_friend_fail), Toast.LENGTH_SHORT).show();
				    	}
				    	break;
				    case 1:
				    	if(resultCode == 0) {
				    		GuessLogic logic = (GuessLogic)LogicFactory.self().get(LogicFactory.Type.Guess);
					    	logic.shareGuess(guessId, new EventListener(){
							    @Override
								public void onEvent(EventId id, EventArgs args) {
								
								}
							});
				    	} else {
				    		Toast.makeText(mActivity, mActivity.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
				    	}
				    	break;
				}
			} else {
				String openid = ((JSONObject)response).optString("openid");
		    	// Stored application-wide because loginApp reads the openid from there.
		    	ZaldefenApplication.qqOpenId = openid;
		    	mActivity.startLoading();
		    	QQToken qqToken = mTencent.getQQToken();
				UserInfo info = new UserInfo(mActivity, qqToken);
			    info.getUserInfo(new IUiListener() {
			    	@Override
			        public void onComplete(Object response) {
			            JSONObject json = (JSONObject) response;
			            String nickname = json.optString("nickname");
			            String headUrl = json.optString("figureurl_qq_2");
			            String genderText = json.optString("gender");
			            // Example: 男 gives 1, 女 gives 0, and an empty or any other value gives -1.
			            int gender = -1;
			            if (!TextUtils.isEmpty(genderText)) {
			                if (genderText.equals("男")) {
			                    gender = 1;
			                } else if (genderText.equals("女")) {
			                    gender = 0;
			                } else {
			                    gender = -1;
			                }
			            }
			            User user = Cache.getInstance().getUser();
			            // Profile data fills the cached user only when it has no nickname, so
			            // values already set in the app are kept.
			            if(TextUtils.isEmpty(user.getNickName())) {
			            	user.setNickName(nickname);
			            	user.setGender(gender);
			            	user.setPortraitURL(headUrl);
			            	Cache.getInstance().refreshCacheUser();
			            }
			            Message message = new Message();
						message.what = 2;
						// Server login runs only when the cached user has no token. Going through
						// qqHandler runs loginApp on the thread that created the handler.
						if(TextUtils.isEmpty(Cache.getInstance().getUser().getToken())) {
							qqHandler.sendMessage(message);
						}
			        }
			    	@Override
			    	public void onError(UiError uiError) {
			    		
			    	}
			    	
			    	@Override
			    	public void onCancel() {
			    		
			    	}
			    });
			    // Runs right after getUserInfo returns; the callback in loginApp also stops
			    // loading when the server replies.
			    mActivity.stopLoading();
			}
		}

		@Override
		public void onError(UiError uiError) {
			
		}

		@Override
		public void onCancel() {
			
		}

	}
	
	private void loginApp(){
        UserLogic userLogic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
        // Arguments are platform code 2, the stored openid, the cached device token and the
        // application's first-login value for QQ.
        userLogic.thirdLogin(2, ZaldefenApplication.qqOpenId, Cache.getInstance().deviceToken, 
        		ZaldefenApplication.getInstance().getFirstLogin("QQ"), new EventListener(){
			@Override
			public void onEvent(EventId id, EventArgs args) {
           	    mActivity.stopLoading();
        		UserEventArgs result = (UserEventArgs)args;
        		OperErrorCode errCode = result.getErrCode();
        		Intent intent;
        		switch(errCode) {
        		    case Success:
        		    	// Updated only on success, so a failed attempt leaves the value passed
        		    	// next time unchanged.
        		    	ZaldefenApplication.getInstance().setFirstLogin("QQ");
        		    	User loginUser = Cache.getInstance().getUser();
    					// An empty birthday sends the user to fill in profile info; otherwise the
    					// user goes straight to the main screen. Both paths finish the current
    					// activity.
    					if(TextUtils.isEmpty(loginUser.getBirthday())) {
    						intent = new Intent(mActivity, UserInfoActivity.class);
    	        			mActivity.startActivity(intent);
    	        			mActivity.finish();
    					} else {
    						intent = new Intent(mActivity, MainActivity.class);
    	        			mActivity.startActivity(intent);
    	        			mActivity.finish();
    					}
        		    	break;
        		    // Unknown and invalid ids show the same message.
        		    case UidNoExist:
        		    	Alert.Toast(mActivity.getString(R.string.tip_user_name_not_exist));
        		    	break;
        		    case UidInvalid:
        		    	Alert.Toast(mActivity.getString(R.string.tip_user_name_not_exist));
        		    	break;
        		    case PasswordError:
        		    	Alert.Toast(mActivity.getString(R.string.tip_user_password_wrong));
        		    	break;
        		    case NetNotAviable:
        		    	Alert.showNetAvaiable();
        		    	break;
        		    default:
        		    	Alert.Toast(mActivity.getString(R.string.tip_user_login_fail));
        		    	break;
        		}
        	}
        });
    }
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this component; only message 2 is handled.
	 */
	private Handler qqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 2: //表示QQ登录
				loginApp();
				break;
				default:break;
			}
		}
	};
	   
}
