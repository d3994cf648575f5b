/*
 * Logs in and shares through the Weibo SDK on behalf of a SuperActivity, with both paths going
 * through the same SSO authorization and the single AuthListener. The shareFlag field tells the
 * listener which path is active. When it is set, a valid token leads to reqMsgToWB, which posts
 * the share message. Otherwise wbGetInfo fetches the Weibo profile, fills the cached user, and
 * runs the app's third-party login. shareToBlog stores the share data in fields that reqMsgToWB
 * reads later, and the host activity must forward onActivityResult so the SSO result reaches the
 * listener.
 */
package com.zaldefen.guess.business.user.ui.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.zaldefen.guess.framework.util.BitmapUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class WBComponent {
	/** 微博 Web 授权类，提供登陆等功能 */
	private AuthInfo mAuthInfo;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	/** 微博分享的接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Host screen used for the loading indicator, string lookups and starting the next activity;
	 * every callback in this class reports back through it.
	 */
	private SuperActivity mActivity;

	private static final String TAG = "WBComponent";
	/**
	 * Set by shareToBlog and cleared by AuthListener.onComplete; while true, a successful
	 * authorization sends the stored share instead of logging in.
	 */
	private boolean shareFlag = false;
	/**
	 * One listener serves both login and share, so its behaviour depends on shareFlag at the
	 * moment authorization completes.
	 */
	private WeiboAuthListener mAuthListener = new AuthListener();

	/**
	 * Builds the authorization info and the SSO handler up front, so wbLogin and shareToBlog can
	 * call authorize without further setup.
	 */
	public WBComponent(SuperActivity activity){
		this.mActivity = activity;

		// 创建微博实例
		mAuthInfo = new AuthInfo(this.mActivity, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this.mActivity, mAuthInfo);
	}

	/**
	 * 判断当前是否支持微博
	 */
	public boolean isSupportWB(){
		// A new share API instance is created on every call and kept in mWeiboShareAPI; reqMsgToWB
		// depends on this, so isSupportWB must have run before a share is sent.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.mActivity, "YOUR_WEIBO_APP_KEY");
		return mWeiboShareAPI.isWeiboAppSupportAPI();
	}

	/**
	 * 微博登录
	 */
	public boolean wbLogin(){
		boolean flag = false;
		// Returns true only when the SSO request was started; the login result itself arrives
		// later in AuthListener.onComplete.
		if (mSsoHandler != null) {
			mSsoHandler.authorize(mAuthListener);
			flag = true;
		}
		return flag;
	}

	/**
	 * 分享到微博
	 */
	public void shareToBlog(final String title,final String description,final String picUrl,
			final String shareUrl, final String guessId, final int thirdPlatform){
		// When the Weibo app does not support the share API, nothing is stored and only a hint
		// toast is shown.
		boolean flag = this.isSupportWB();
		if(flag){
			this.title = title;
			this.description = description;
			this.picUrl = picUrl;
			this.shareUrl = shareUrl;
			this.guessId = guessId;
			this.thirdPlatform = thirdPlatform;
			this.mActivity.startLoading();

			// The image is downloaded off the UI thread; authorization starts only after the
			// bitmap is ready, so reqMsgToWB always finds imgInfo already prepared or the share
			// has already failed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						imgInfo = BitmapUtils.getImage(picUrl);
						// Scales the image to 160 by 160 and then compresses it, which keeps the
						// thumbnail small enough to attach to the message.
						imgInfo = BitmapUtils.zoomImage(imgInfo, 160d, 160d);
						imgInfo = BitmapUtils.compressImage(imgInfo);

						mSsoHandler.authorize(mAuthListener);
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure in download or scaling, the loading indicator is
						// dismissed and a share-failed toast is shown on the UI thread; no
						// authorization is attempted.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mActivity.stopLoading();
								Alert.Toast(mActivity.getString(R.string.share_fail));
							}
						});
					}

				}
			}).start();
			// Marks this authorization as a share, so onComplete calls reqMsgToWB rather than
			// wbGetInfo.
			if(mSsoHandler != null){
				shareFlag = true;
			}
			
		} else{
			Alert.Toast(this.mActivity.getString(R.string.tip_need_blog));
		}

	}

	/**
	 * Must be called from the host activity's onActivityResult, otherwise the SSO flow never
	 * delivers its result to mAuthListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * Routes a completed authorization either to sharing or to login; cancel and exceptions are
	 * ignored, so the loading indicator is left as it was.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
            values.getString("access_token");
            values.getString("expires_in");

            // The token parsed from the callback bundle is kept in mAccessToken, and wbGetInfo
            // reads the uid from it; an invalid session does nothing further.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// The flag is cleared before sharing, so the next authorization defaults to the
				// login path.
				if(shareFlag){
					shareFlag = false;
					mActivity.stopLoading();
					WBComponent.this.reqMsgToWB();
				}else{
					mActivity.startLoading();
					wbGetInfo();
				}
			}
        }

        @Override
        public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {

		}
	}

	//获取微博用户信息
	private void wbGetInfo(){
		UsersAPI mUsersAPI = new UsersAPI(this.mActivity, "YOUR_WEIBO_APP_KEY", mAccessToken);
		// The uid from the token is parsed as a number for the users API call.
		long uid = Long.parseLong(mAccessToken.getUid());
		RequestListener mListener = new RequestListener() {
			@Override
			public void onComplete(String s) {
				boolean isEmpty = TextUtils.isEmpty(s);

				try {
					if (!isEmpty) {
						JSONObject jsonObject = new JSONObject(s);
						String openId = jsonObject.optString("idstr");
						final String nickname = jsonObject.optString("screen_name");
						String headUrl = jsonObject.getString("profile_image_url");
						String genderText = jsonObject.optString("gender");
						// Maps the Weibo gender text to the app's code: "m" gives 1, "f" gives 0,
						// and anything else, including an empty value, gives -1.
						int gender = -1;
						if("m".equals(genderText)){
							gender = 1;
						}else if("f".equals(genderText)){
							gender = 0;
						}

						//本地修改user信息
						User user = Cache.getInstance().getUser();
						// The profile only fills in the cached user when it has no nickname yet,
						// so an existing local profile is not overwritten.
						if(TextUtils.isEmpty(user.getNickName())) {
							user.setNickName(nickname);
							user.setPortraitURL(headUrl);
							user.setGender(gender);
							Cache.getInstance().refreshCacheUser();
						}

						//第三方登录
						UserLogic userLogic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
						// Type 1 marks this as a Weibo login; the last argument is the
						// application's first-login state for "WB", which is set once a login
						// succeeds.
						userLogic.thirdLogin(1, openId, Cache.getInstance().deviceToken,
								ZaldefenApplication.getInstance().getFirstLogin("WB"), new EventListener() {
                            @Override
                            public void onEvent(EventId eventId, EventArgs eventArgs) {
                                mActivity.stopLoading();
                                UserEventArgs result = (UserEventArgs) eventArgs;
                                OperErrorCode errCode = result.getErrCode();
                                switch (errCode) {
                                    case Success: {
                                        ZaldefenApplication.getInstance().setFirstLogin("WB");
                                        User user = Cache.getInstance().getUser();
                                        // After a successful login, a user whose cached nickname
                                        // still equals the Weibo screen name and who has no
                                        // birthday is sent to UserInfoActivity to finish the
                                        // profile. Everyone else goes to MainActivity.
                                        if (user.getNickName().equals(nickname)) {
                                            if (TextUtils.isEmpty(user.getBirthday())) {
                                                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                                                mActivity.startActivity(intent);
                                                mActivity.finish();
                                                return;
                                            }
                                        }
                                        Intent intent = new Intent(mActivity,MainActivity.class);
                                        mActivity.startActivity(intent);
                                        mActivity.finish();
                                    }
                                    break;
                                    case UidNoExist:
                                        Alert.Toast(mActivity
                                                .getString(R.string.tip_user_name_not_exist));
                                        break;
                                    case UidInvalid:
                                        Alert.Toast(mActivity
                                                .getString(R.string.tip_user_name_not_exist));
                                        break;
                                    case PasswordError:
                                        Alert.Toast(mActivity
                                                .getString(R.string.tip_user_password_wrong));
                                        break;
                                    case NetNotAviable:
                                        Alert.showNetAvaiable();
                                        break;
                                    default:
                                        Alert.Toast(mActivity
                                                .getString(R.string.tip_user_login_fail));
                                        break;
                                }
                            }

                        });
						mActivity.stopLoading();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onWeiboException(WeiboException e) {

			}
		};

		mUsersAPI.show(uid, mListener);
	}

	/**
	 * Share data stored by shareToBlog and read by reqMsgToWB once authorization completes;
	 * imgInfo is written by the download thread.
	 */
	private String description;
	private String picUrl;
	private String shareUrl;
	private String title;
	private String guessId;
	private int thirdPlatform;
	private Bitmap imgInfo;
	//分享到微博
	public void reqMsgToWB(){
		// Needs mWeiboShareAPI, which isSupportWB creates during shareToBlog.
		mWeiboShareAPI.registerApp();

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObj = new TextObject();
		textObj.text = description;
		weiboMessage.textObject = textObj;

		ImageObject imageObj = new ImageObject();
		imageObj.setImageObject(imgInfo);
		weiboMessage.imageObject = imageObj;

		WebpageObject mediaObj = new WebpageObject();
		mediaObj.identify = Utility.generateGUID();
		// The title is sent with a leading "@", so a title "abc" appears as "@abc".
		mediaObj.title = "@"+title;
		mediaObj.description = description;
		mediaObj.setThumbImage(imgInfo);
		mediaObj.actionUrl = shareUrl;
		mediaObj.defaultText = description;

		weiboMessage.mediaObject = mediaObj;

		// The bitmap is released once it has been handed to the image and webpage objects; each
		// share therefore downloads its own image.
		if(imgInfo != null) {
			imgInfo.recycle();
			imgInfo = null;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		boolean flag = mWeiboShareAPI.sendRequest(this.mActivity, request);
		// thirdPlatform 1 reports the shared guess through GuessLogic.shareGuess. Value 0 reports
		// a friend invitation through UserLogic.inviteFriend. Both are reported only when
		// sendRequest returned true, and any other value does nothing after sending.
		switch (thirdPlatform){
			case 1:
				if(flag){
					GuessLogic guessLogic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);
					guessLogic.shareGuess(guessId, new EventListener() {
						@Override
						public void onEvent(EventId eventId, EventArgs eventArgs) {

						}
					});
				}else{
					Toast.makeText(mActivity, mActivity.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			case 0:
				if(flag){
					UserLogic userLogic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
					userLogic.inviteFriend(new EventListener() {
						@Override
					public void onEvent(EventId eventId, EventArgs eventArgs) {

						}
					});
				}else{
					Toast.makeText(mActivity, mActivity.getString(R.string.invite_friend_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
