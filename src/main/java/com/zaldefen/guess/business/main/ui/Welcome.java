/*
 * Welcome screen that logs in from cache and routes to MainActivity or UserLoginActivity. Every
 * launch enables push with mRegisterCallback. If a device id is already known, from the cached
 * user or from UmengRegistrar, it is stored in Cache and goToMain runs at once. Otherwise routing
 * waits for the registration callback. The login result decides the target: success opens
 * MainActivity immediately, and any other code opens the login screen after five seconds.
 */
package com.zaldefen.guess.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.ui.UserLoginActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.StringUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class Welcome extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ImageView imgCover = (ImageView) findViewById(R.id.img_cover);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		//注册推送服务，每次调用register方法都会回调该接口
		mPushAgent.onAppStart();
		mPushAgent.disable();
		// Both the direct path below and mRegisterCallback call goToMain; only the first call in
		// one launch routes.
		mPushAgent.enable(mRegisterCallback);
		String deviceToken = Cache.getInstance().getUser().getDeviceId();
		if(TextUtils.isEmpty(deviceToken)){
			// With no stored id, the registrar's current id is tried. When that is empty too,
			// nothing routes until onRegistered delivers an id.
			deviceToken = UmengRegistrar.getRegistrationId(
					this);
		}else{
			Cache.getInstance().deviceToken=deviceToken;
		}
		if(!StringUtil.isEmpty(deviceToken)){
			Cache.getInstance().deviceToken=deviceToken;
			goToMain();
		}
		mPushAgent.isEnabled();
		imgCover.setImageResource(R.drawable.img_user_welcome_2);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public Handler handler = new Handler();	
	/**
	 * Set on the first goToMain call and never cleared, so one activity instance starts at most
	 * one login.
	 */
	private boolean mGoToMainStarted = false;
	private CountDownTimer mLoginTimer;
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(final String registrationId) {
			// Posting through the handler, which was created on the main thread, runs the cache
			// write and goToMain on that thread.
			handler.post(new Runnable() {
				@Override
				public void run() {	
					Cache.getInstance().deviceToken=registrationId;
                    goToMain();
				}
			});
		}

	};
	
	
	/**
	 * 进入主页
	 * 
	 * @Title: goToMain
	 */
	private void goToMain() {
		if (mGoToMainStarted) {
			return;
		}
		mGoToMainStarted = true;
		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.loginWithCache(createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusEventArgs statusEventArgs = (StatusEventArgs) args;
				OperErrorCode errCode = statusEventArgs.getErrCode();

				final Intent intentToMain = new Intent(getActivity(),
						MainActivity.class);
				// NotLogin and the default branch behave the same, so every non-success code ends
				// on the login screen.
				switch (errCode) {
				case Success:
					startActivity(intentToMain);
					finish();
					break;
				case NotLogin:
					// Five seconds here, against two in SplashActivity. onTick is empty, so only
					// onFinish, after 5000 ms, opens the login screen.
					mLoginTimer = new CountDownTimer(5000, 500) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							Intent intent = new Intent(Welcome.this,
									UserLoginActivity.class);
							startActivity(intent);
							finish();
						}

					}.start();
					break;
				default:
					mLoginTimer = new CountDownTimer(5000, 500) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							Intent intent = new Intent(Welcome.this,
									UserLoginActivity.class);
							startActivity(intent);
							finish();
						}

					}.start();
					break;
				}
			}
		}));
	}

	@Override
	protected void onDestroy() {
		if (mLoginTimer != null) {
			// Cancelling keeps onFinish from starting UserLoginActivity after this activity is
			// gone.
			mLoginTimer.cancel();
		}
		super.onDestroy();
	}
}
