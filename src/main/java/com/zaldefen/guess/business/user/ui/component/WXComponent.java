/*
 * Single shared wrapper around the WeChat SDK for login and for sharing web pages. For login,
 * sendMsg asks WeChat for authorization. wxGetAccessToken exchanges a code for a token on a worker
 * thread and posts the JSON to loginHandler, which stores the openid and token on the application
 * and calls doWXLogin. When that login succeeds but the cached user lacks a nickname or birthday,
 * message 5 fetches the WeChat profile on another thread, fills the cached user and opens
 * UserInfoActivity. mActivity must be set through setmActivity or shareToWXWithImage before login,
 * because the handler and listeners report through it.
 */
package com.zaldefen.guess.business.user.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaldefen.guess.ZaldefenApplication;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.ui.wxapi.MMAlert;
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
import com.zaldefen.guess.util.Const;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WXComponent {
	/**
	 * Share context kept in static fields; shareToWXWithImage sets guessId and shareToWx sets
	 * thirdPlatform.
	 */
	public static String guessId;
	public static int thirdPlatform;
	/**
	 * Created eagerly when the class loads, so every caller shares one IWXAPI registration and one
	 * loginHandler.
	 */
	private static WXComponent ins = new WXComponent();
	private IWXAPI mWxapi;

	/**
	 * Replaced by every setmActivity or shareToWXWithImage call; the most recently supplied screen
	 * receives all later callbacks.
	 */
	private SuperActivity mActivity;

	public void setmActivity(SuperActivity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Values of the flag argument to shareToWx: 0 sends to a chat session, and any other value is
	 * treated as timeline.
	 */
	private static final int WXSceneSession = 0;
	private static final int WXSceneTimeline = 1;

	private WXComponent() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mWxapi = WXAPIFactory.createWXAPI(Const.Application, "YOUR_WX_APP_ID", true);
		// Registration happens once in the private constructor, before any send request.
		mWxapi.registerApp("YOUR_WX_APP_ID");
	}

	public static WXComponent getInstance() {
		return ins;
	}

	public boolean isSupportWX() {
		return mWxapi.isWXAppInstalled();
	}

	//腾讯微信登录
	private static String getTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
			"appid=APPID&" +
			"secret=SECRET&" +
			"code=CODE&" +
			"grant_type=authorization_code";

	/**
	 * The host and the ACCESS_TOKEN and OPENID placeholders are substituted by getUserInfo.
	 */
	private static String getUserInfoUrl="https://api.weixin.qq.com/sns/userinfo?" +
			"access_token=ACCESS_TOKEN&" +
			"openid=OPENID";

	/**
	 * 获取微信登录请求token需要的url
	 */
	public String getRequestToken(String code) {
		// The default host is swapped for Const.getWeChatApiUrl() first, then each placeholder is
		// replaced by its URL-encoded value, so a code such as "a b" goes into the query as "a+b".
		String requestUrl = getTokenUrl.replace("https://api.weixin.qq.com", Const.getWeChatApiUrl()).replace("APPID", urlEnodeUTF8("YOUR_WX_APP_ID"));
		requestUrl = requestUrl.replace("SECRET", urlEnodeUTF8("YOUR_WX_APP_SECRET"));
		requestUrl = requestUrl.replace("CODE", urlEnodeUTF8(code));
		return requestUrl;
	}

	/**
	 * Encodes with UTF-8, for example "a b&c" becomes "a+b%26c". If encoding throws, the input is
	 * returned unchanged.
	 */
	public static String urlEnodeUTF8(String str) {
		String result = str;
		try {
			result = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送消息，请求code
	 */
	public void sendMsg() {
		// Asks WeChat for an authorization with the userinfo scope; nothing here receives the
		// reply, which must later reach wxGetAccessToken as a code.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		mWxapi.sendReq(req);
	}

	/**
	 * 获取微信用户信息需要的url
	 */
	public static String getUserInfo(String access_token, String openid){
		String requestUrl = getUserInfoUrl.replace("https://api.weixin.qq.com", Const.getWeChatApiUrl()).replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
		requestUrl = requestUrl.replace("OPENID", urlEnodeUTF8(openid));
		return requestUrl;
	}

	/**
	 * 处理取得access_token后的登录，以及获取用户信息的消息
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message codes: 0 carries the token JSON, 1 means login failed, and 5 starts the
			// profile fetch.
			switch (msg.what) {
				case 0:
					try {
						// Both access_token and openid must be present as strings; a JSONException
						// stops loading and shows the login-failed toast.
						String josnStr = (String) msg.obj;
						JSONObject json = new JSONObject(josnStr);
						String access_token = (String) json.get("access_token");
						String openid = (String) json.get("openid");
						ZaldefenApplication.getInstance().wxOpenId = openid;
						ZaldefenApplication.getInstance().wxToken = access_token;
						// The token and openid are stored on the application before logging in,
						// because doWXLogin and doGetWXInfo read them from there.
						doWXLogin();
					} catch (JSONException e) {
						e.printStackTrace();
						mActivity.stopLoading();
						Alert.Toast(mActivity.getString(R.string.tip_user_login_fail));
					}
					break;
				case 1:
					mActivity.stopLoading();
					Alert.Toast(mActivity.getString(R.string.tip_user_login_fail));
					break;
				// The profile request is blocking network I/O, so it runs on a new thread rather
				// than in the handler.
				case 5:
					new Thread(new Runnable() {
						@Override
						public void run() {
							doGetWXInfo(mActivity);
						}
					}).start();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 微信通过getTokenUrl请求access_token
	 */
	public void wxGetAccessToken(final String weixinCode) {
		// The token request runs on its own thread and reports only through loginHandler messages,
		// so UI changes happen in the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					URL url = new URL(getRequestToken(weixinCode));
					conn = (HttpURLConnection) url.openConnection();
					// 设置请求方式为GET
					conn.setRequestMethod("GET");
					// 设置手机request的连接时间为5000毫秒
					conn.setConnectTimeout(5000);
					//连接网络，判断状态是否连接成功
					if (conn.getResponseCode() == 200) {
						is = conn.getInputStream();
						// All lines are joined without separators; the JSON body does not depend
						// on line breaks.
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String str;
						StringBuffer sb = new StringBuffer();
						while ((str = br.readLine()) != null) {
							sb.append(str);
						}
						String josn = sb.toString();
						Message loginMessage = new Message();
						loginMessage.what = 0;
						loginMessage.obj = josn;
						loginHandler.sendMessage(loginMessage);
					} else {
						// Any status other than 200, or an IOException, is reported as message 1,
						// which stops loading and shows the login-failed toast.
						loginHandler.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					e.printStackTrace();
					loginHandler.sendEmptyMessage(1);
				} finally {
					close(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
		// Loading starts right after the thread is launched and is stopped by the handler or by
		// the login listener.
		mActivity.startLoading();
	}

	/**
	 * 使用已保存的access_token和openid获取微信用户信息
	 */
	public void doGetWXInfo(Activity mActivity) {
		// Relies on the token and openid saved by handler case 0.
		String get_user_info_url = getUserInfo(ZaldefenApplication.getInstance().wxToken, ZaldefenApplication
				.getInstance().wxOpenId);
		wxGetUserInfo(get_user_info_url, mActivity);
	}

	/**
	 * 微信获取accessToken后，获取用户信息
	 */
	private void wxGetUserInfo(String get_user_info_url, Activity mActivity) {
		// Runs on the worker thread started by handler case 5; failures are posted back as message
		// 1, and the client's connections are shut down in the finally block.
		HttpClient get_access_token_httpClient = new DefaultHttpClient();
		InputStream is = null;
		try {
			HttpGet getMethod = new HttpGet(get_user_info_url);
			HttpResponse response = get_access_token_httpClient.execute(getMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				is = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String str;
				StringBuffer sb = new StringBuffer();
				while ((str = br.readLine()) != null) {
					sb.append(str);
				}
				String josn = sb.toString();
				JSONObject json1 = new JSONObject(josn);
				String s = (String) json1.get("openid");
				String nickname = (String) json1.get("nickname");
				String headimgurl =  (String) json1.get("headimgurl");
				int sex = json1.getInt("sex");

				//存储用户信息到user表中
				User user = Cache.getInstance().getUser();
				// Unlike the Weibo path, the WeChat profile always overwrites the cached nickname,
				// portrait and gender, and the sex value is stored as received.
				user.setNickName(nickname);
				user.setPortraitURL(headimgurl);
				user.setGender(sex);
				//本地user信息刷新
				Cache.getInstance().refreshCacheUser();

				// Always ends in UserInfoActivity, since this path only runs when the login found
				// a missing nickname or birthday.
				Intent intent = new Intent(mActivity, UserInfoActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			} else {
				loginHandler.sendEmptyMessage(1);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			loginHandler.sendEmptyMessage(1);
		} finally {
			close(is);
			get_access_token_httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Closes a response stream that may be null; a failure to close is only printed.
	 */
	private static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Thumbnail downloaded by shareToWXWithImage and consumed and released by shareToWx.
	 */
	private Bitmap bitmapInfo;
	/**
	 * 带图片的分享
	 */
	public void shareToWXWithImage(final int flag, final String title, final String url, final String description,
								   final SuperActivity mActivity, final String picUrl, final String guessId, final int thirdPlatform) {
		// Loading starts here and is stopped by shareToWx when a thumbnail exists, by this
		// method's else branch, or by the failure toast.
		this.mActivity = mActivity;
		this.mActivity.startLoading();
		WXComponent.guessId = guessId;
		// With no picture URL the share is sent at once using the app icon as thumbnail.
		if(!TextUtils.isEmpty(picUrl)) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						bitmapInfo = BitmapUtils.getImage(picUrl);
						// Scales the image to 144 by 144 before compressing it, which is smaller
						// than the Weibo thumbnail.
						bitmapInfo = BitmapUtils.zoomImage(bitmapInfo, 144d, 144d);
						bitmapInfo = BitmapUtils.compressImage(bitmapInfo);
						shareToWx(flag, title, url, description, mActivity, thirdPlatform);
					} catch (Exception e) {
						e.printStackTrace();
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
		} else {
			shareToWx(flag, title, url, description, mActivity, thirdPlatform);
			this.mActivity.stopLoading();
		}
	}

	public void shareToWx(int flag, String title, String url, String description,
						  SuperActivity mActivity, int thirdPlatform){
		// Stored statically so the value is still available after the share request returns from
		// WeChat.
		WXComponent.thirdPlatform = thirdPlatform;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap thumb;
		// A downloaded thumbnail is attached and then released, so it is used for exactly one
		// share. Without one, the app icon is decoded and converted to bytes.
		if (bitmapInfo != null) {
			thumb = bitmapInfo;
			mActivity.stopLoading();
			msg.setThumbImage(thumb);
			bitmapInfo.recycle();
			bitmapInfo = null;
		} else {
			thumb= BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_zaldefen_icon);
			msg.thumbData= MMAlert.bmpToByteArray(thumb,true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Only flag 0 picks the chat session; any other value, such as 1, posts to the timeline.
		if (WXSceneSession == flag) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		mWxapi.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Prefixes the current time in milliseconds with the type, so "webpage" gives "webpage"
		// followed by the digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type +System.currentTimeMillis();
	}

	/**
	 * 用户登录
	 */
	private void doWXLogin(){
		// Type 0 marks this as a WeChat login; the last argument is the application's first-login
		// state for "WX", which is set when the login succeeds.
		UserLogic userLogic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.thirdLogin(0, ZaldefenApplication.getInstance().wxOpenId, Cache.getInstance().deviceToken,
				ZaldefenApplication.getInstance().getFirstLogin("WX"), new EventListener() {
			@Override
			public void onEvent(EventId eventId, EventArgs eventArgs) {
				mActivity.stopLoading();
				UserEventArgs result = (UserEventArgs) eventArgs;
				OperErrorCode errCode = result.getErrCode();
				switch (errCode) {
					case Success: {
						ZaldefenApplication.getInstance().setFirstLogin("WX");
						User user = Cache.getInstance().getUser();
						// Only a user who already has both a nickname and a birthday goes straight
						// to MainActivity; otherwise message 5 fetches the WeChat profile first.
						if(!TextUtils.isEmpty(user.getNickName())) {
							if (!TextUtils.isEmpty(user.getBirthday())) {
								Intent intent = new Intent(mActivity, MainActivity.class);
								mActivity.startActivity(intent);
								mActivity.finish();
								return;
							}
						}
						Message message = new Message() ;
						message.what = 5;
						loginHandler.sendMessage(message);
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
		// Loading starts after the request is issued and is stopped at the top of the listener,
		// whatever the result.
		mActivity.startLoading();
	}
}
