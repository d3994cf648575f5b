/*
 * Routes the app at launch. It makes sure Cache holds a push device token, then sends first runs
 * to StartGuideActivity and later runs through a cached login to MainActivity or
 * UserLoginActivity. When the cached user has no device id, push registration starts, and routing
 * waits for either the registration callback or a ten-second timeout, both run through one
 * Handler. The mRouted flag lets only the first of these route. onDestroy cancels the login timer
 * and clears that Handler, so neither path fires after the activity is gone.
 */
package com.zaldefen.guess.business.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class SplashActivity extends BaseActivity {
	/**
	 * 第一次进入
	 */
	// 记录是否第一次使用
	boolean isFirstIn = false;
	private static final int GO_GUIDE = 1001;
	private static final int GO_WELCOME = 1000;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Milliseconds: ten seconds of waiting for a registration id before routing without one.
	 */
	private static final long REGISTER_TIMEOUT = 10000;
	/**
	 * Set once by init(); it blocks a second route when both the callback and the timeout arrive.
	 */
	private boolean mRouted = false;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_GUIDE:
				goGuide();
				break;
			case GO_WELCOME:
				// 已经跳转过，故直接进入
				goWelcome();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_splash);
		PushAgent mPushAgent = null;
		String deviceToken = Cache.getInstance().getUser().getDeviceId();
		// With a stored device id, routing starts at once. Without one, routing waits for
		// mRegisterCallback or the timeout below, which call init().
		if (TextUtils.isEmpty(deviceToken)) {
			mPushAgent = PushAgent.getInstance(this);
			// 注册推送服务，每次调用register方法都会回调该接口
			mPushAgent.onAppStart();
			mPushAgent.disable();
			// Enabling with the callback leads to onRegistered, which calls init(). When no answer
			// comes within REGISTER_TIMEOUT, as offline, init() runs without a device id.
			mPushAgent.enable(mRegisterCallback);
			handler.postDelayed(mRegisterTimeout, REGISTER_TIMEOUT);
			//推送
			UmengRegistrar.getRegistrationId(this);
		} else {
			// A stored id is copied into the shared cache token, so routing starts without
			// registering again.
			Cache.getInstance().deviceToken = deviceToken;
			init();
		}
		if (mPushAgent != null) {
			mPushAgent.isEnabled();
		}
	}

	/**
	 * 初始化
	 * 
	 * @Title: init
	 * @return void
	 */
	private void init() {
		// Only the first of the registration answer and the timeout routes.
		if (mRouted) {
			return;
		}
		mRouted = true;
		// A missing "isFirstIn" key counts as a first run, so a fresh install is sent to the
		// guide.
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
		if (!isFirstIn) {
			goWelcome();
		} else {
			goGuide();
		}
	}
	/**
	 * Created during construction on the main thread, so the timeout and the posted registration
	 * runnable call init() on the UI thread.
	 */
	public Handler handler = new Handler();	
	private final Runnable mRegisterTimeout = new Runnable() {
		@Override
		public void run() {
			init();
		}
	};
	private CountDownTimer mLoginTimer;
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(final String registrationId) {
			handler.post(new Runnable() {
				@Override
				public void run() {	
					Cache.getInstance().deviceToken=registrationId;
					// Dropping the pending timeout keeps it from calling init() later, although
					// mRouted would also stop a second route.
					handler.removeCallbacks(mRegisterTimeout);
                    init();
				}
			});
		}

	};
	/**
	 * 直接进入主界面
	 * 
	 */
	private void goWelcome() {
		goToMain();
	}

	/**
	 * 跳转到引导界面
	 * 
	 */
	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, StartGuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 
	 * 跳转到主界面
	 * @Title: goToMain
	 */
	private void goToMain() {
		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.loginWithCache(createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusEventArgs statusEventArgs = (StatusEventArgs) args;
				OperErrorCode errCode = statusEventArgs.getErrCode();

				final Intent intentToMain = new Intent(getActivity(),
						MainActivity.class);
				// Success opens MainActivity at once. NotLogin and every other code wait two
				// seconds, then open UserLoginActivity instead.
				switch (errCode) {
				case Success:
					startActivity(intentToMain);
					finish();
					break;
				case NotLogin:
					// The ticks every 500 ms do nothing, and only onFinish, after 2000 ms, acts.
					mLoginTimer = new CountDownTimer(2000, 500) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							Intent intent = new Intent(getActivity(),
									UserLoginActivity.class);
							startActivity(intent);
							finish();
						}

					}.start();
					break;
				default:
					mLoginTimer = new CountDownTimer(2000, 500) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							Intent intent = new Intent(getActivity(),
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
			mLoginTimer.cancel();
		}
		// Passing null removes every pending post, including mRegisterTimeout and any queued
		// registration runnable.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
