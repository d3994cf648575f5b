package com.zaldefen.guess;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.util.Const;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application (the manifest names it): holds what the screens share while the app runs.
 */
public class ZaldefenApplication extends Application {
	private static ZaldefenApplication instance;

	public static Context applicationContext;
	/** The QQ user's open id, kept by QQComponent between sign-in and login. */
	public static String qqOpenId;

	public String wxOpenId;
	public String wxToken;
	/** WeChat's answer to a sign-in, left by WXEntryActivity for UserLoginActivity.onResume. */
	public BaseResp wxResp;
	/** The trade of the WeChat payment under way, read back when WeChat answers. */
	public String tradeNo;

	private MainActivity mMainActivity;
	/** Whether a login type or account has yet to log in since it was reset. */
	private final Map<String, Boolean> firstLogin = new HashMap<String, Boolean>();

	public static ZaldefenApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = getApplicationContext();
		Const.Application = this;
		Const.WorkDir = getFilesDir().getPath() + "/";
	}

	public void initFirstLogin(String type) {
		firstLogin.put(type, true);
	}

	public boolean getFirstLogin(String type) {
		Boolean first = firstLogin.get(type);
		return first == null || first;
	}

	public void setFirstLogin(String type) {
		firstLogin.put(type, false);
	}

	public MainActivity getmMainActivity() {
		return mMainActivity;
	}

	public void setmMainActivity(MainActivity mainActivity) {
		mMainActivity = mainActivity;
	}
}
