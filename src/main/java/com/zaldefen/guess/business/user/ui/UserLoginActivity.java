/*
 * Shows the sign-in screen and signs the user in either with an account and password through
 * UserLogic, or through the WeChat, Weibo and QQ components. On creation it clears the cached
 * token and login flag, so the user stays logged out until a login succeeds. Every click handler
 * first checks getmNetworkInfo and shows a toast when the network is unavailable. The WeChat
 * result comes back through ZaldefenApplication.wxResp, which onResume reads. Weibo and QQ results
 * come back through onActivityResult. Touch listeners call changeView to swap pressed and released
 * visuals, and it returns false so the click listeners still run.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.guess.ZaldefenApplication;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.component.QQComponent;
import com.zaldefen.guess.business.user.ui.component.WBComponent;
import com.zaldefen.guess.business.user.ui.component.WXComponent;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class UserLoginActivity extends BaseActivity {
	/**
	 * These type keys are passed to ZaldefenApplication.initFirstLogin on every resume.
	 */
	public static final String LOGIN_TYPE_QQ = "QQ";
	public static final String LOGIN_TYPE_WB = "WB";
	public static final String LOGIN_TYPE_WX = "WX";

	private EditText mUserAccount;
	private EditText mUserPassword;
	private Button mLoginButton;
	private Button mLoginWechatButton;
	private TextView mLoginRegister;
	private ImageView mLoginWechatImage;
	private ImageButton mLoginWeiboButton;
	private ImageButton mLoginQQButton;
	private TextView mForgetPwd;
	/**
	 * Each component stays null until the user taps its button, and onResume and onActivityResult
	 * test for null before using it.
	 */
	private WBComponent wbComponent;
	private WXComponent wxComponent;
	private QQComponent qqComponent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		// The token and login flag are reset each time this screen is created, so reaching it
		// always leaves the cached user logged out.
		Cache.getInstance().getUser().setToken("");
		Cache.getInstance().setLoginFlag(false);
		mUserAccount = (EditText) findViewById(R.id.user_login_account);
		mUserPassword = (EditText) findViewById(R.id.user_login_password);
		mLoginButton = (Button) findViewById(R.id.user_login_button);
		mLoginWechatButton = (Button) findViewById(R.id.user_login_wechat_button);
		mLoginWeiboButton = (ImageButton) findViewById(R.id.user_login_weibo_button);
		mLoginQQButton = (ImageButton) findViewById(R.id.user_login_QQ_button);
		mLoginRegister = (TextView) findViewById(R.id.user_register_text);
		mLoginWechatImage = (ImageView) findViewById(R.id.user_login_wechat_image);
		mForgetPwd = (TextView) findViewById(R.id.user_forget_text);

		// The last cached user name fills in the account field, and when it is non-empty the focus
		// jumps to the password field.
		mUserAccount.setText(Cache.getInstance().getUser().getUserName());
		if (!TextUtils.isEmpty(mUserAccount.getText())) {
			mUserPassword.requestFocus();
		}

		mForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ((getmNetworkInfo() == null) || (!getmNetworkInfo().isAvailable())) {
					Alert.Toast(getString(R.string.network_is_unavailable));
				} else {
					Intent intent = new Intent(UserLoginActivity.this, PasswordModifyActivity.class);
					// The value goes in as a byte extra, so the receiving screen must read it with
					// getByteExtra.
					intent.putExtra("update_password_resource", (byte) 1);
					startActivity(intent);
				}

			}
		});

		// 账号密码登录按钮处理逻辑
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The input is checked before the network, so an empty field shows its own toast
				// even when offline.
				boolean result = checkInput();
				if (result) {
					if ((getmNetworkInfo() == null) || (!getmNetworkInfo().isAvailable())) {
						Alert.Toast(getString(R.string.network_is_unavailable));
					} else {
						login();
					}
				}
			}
		});

		mLoginButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Flag 3 selects the login button's pressed and released styles in changeView.
				return changeView(v, event, 3);
			}
		});

		mLoginWechatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((getmNetworkInfo() == null) || (!getmNetworkInfo().isAvailable())) {
					Alert.Toast(getString(R.string.network_is_unavailable));
				} else {
					// The loading indicator starts before the support check, so the unsupported
					// branch below must stop it itself.
					startLoading();
					wxComponent = WXComponent.getInstance();
					if (wxComponent.isSupportWX()) {
						// The WeChat request is sent on a worker thread. The result comes back
						// through ZaldefenApplication.wxResp, which onResume reads. The loading
						// indicator is stopped here only when WeChat is not supported.
						new Thread(new Runnable() {
							@Override
							public void run() {
								wxComponent.sendMsg();
							}
						}).start();
					} else {
						stopLoading();
						Alert.Toast(getString(R.string.tip_login_need_wechat));
					}
				}

			}
		});

		mLoginWechatButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return changeView(v, event, 0);
			}
		});

		mLoginWeiboButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((getmNetworkInfo() == null) || (!getmNetworkInfo().isAvailable())) {
					Alert.Toast(getString(R.string.network_is_unavailable));
				} else {
					startLoading();
					// A new WBComponent is built on every tap, and its result reaches it through
					// onActivityResult.
					wbComponent = new WBComponent(UserLoginActivity.this);
					wbComponent.wbLogin();
				}
			}
		});

		mLoginWeiboButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return changeView(v, event, 1);
			}
		});

		mLoginQQButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((getmNetworkInfo() == null) || (!getmNetworkInfo().isAvailable())) {
					Alert.Toast(getString(R.string.network_is_unavailable));
				} else {
					qqComponent = new QQComponent(UserLoginActivity.this);
					// The QQ login runs on a worker thread, and startLoading is called right after
					// on the UI thread, so the indicator shows at once.
					new Thread(new Runnable() {
						@Override
						public void run() {
							qqComponent.doQQLogin();
						}
					}).start();

					startLoading();
				}
			}
		});

		mLoginQQButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return changeView(v, event, 2);
			}
		});

		mLoginRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if ((getmNetworkInfo() == null) || (!getmNetworkInfo().isAvailable())) {
					Alert.Toast(getString(R.string.network_is_unavailable));
				} else {
					Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
					startActivity(intent);
				}
			}
		});

		mLoginRegister.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return changeView(v, event, 4);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume resets the first-login state for all three third-party login types.
		ZaldefenApplication.getInstance().initFirstLogin(LOGIN_TYPE_WB);
		ZaldefenApplication.getInstance().initFirstLogin(LOGIN_TYPE_QQ);
		ZaldefenApplication.getInstance().initFirstLogin(LOGIN_TYPE_WX);
		// Any QQ component left from an earlier tap is logged out on every resume, including the
		// resume that follows returning from QQ.
		if (qqComponent != null) {
			qqComponent.doQQLogout(UserLoginActivity.this);
		}

		// 处理微信授权返回的结果
		BaseResp resp = ZaldefenApplication.getInstance().wxResp;
		// Only a response of type 1 is cast to SendAuth.Resp, so other response types are left in
		// wxResp untouched.
		if ((resp) != null && (resp.getType() == 1)) {
			String weixinCode = ((SendAuth.Resp) resp).code;
			// The shared response is cleared once read, so a later resume cannot send the same
			// code twice.
			ZaldefenApplication.getInstance().wxResp = null;
			// If the activity has no wxComponent, for example after being recreated, the code is
			// dropped and no token request is made.
			if ((wxComponent != null) && (weixinCode != null)) {
				wxComponent.setmActivity(UserLoginActivity.this);
				wxComponent.wxGetAccessToken(weixinCode);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Weibo takes priority: once wbComponent exists, results go only to it and the QQ
		// component is never given them.
		if (wbComponent != null) {
			wbComponent.onActivityResult(requestCode, resultCode, data);
		} else {
			if (qqComponent != null) {
				qqComponent.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 首先检查用户的输入
	 */
	private boolean checkInput() {
		// The account is checked before the password, and only the first empty field is marked
		// selected and toasted; for example, account "a" with an empty password selects the
		// password field and returns false.
		boolean result = false;
		String userAccount = mUserAccount.getText().toString();
		String passWord = mUserPassword.getText().toString();
		if (TextUtils.isEmpty(userAccount)) {
			mUserAccount.setSelected(true);
			Alert.Toast(R.string.hint_tip_account);
		} else if (TextUtils.isEmpty(passWord)) {
			mUserPassword.setSelected(true);
			Alert.Toast(R.string.hint_tip_password);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 正常登录开始
	 */
	private void login() {
		// The cached device token is sent with the credentials, and this path always reports a
		// first login.
		String DEVICE_ID = Cache.getInstance().deviceToken;
		boolean isFirstLogin = true;
		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.login(mUserAccount.getText().toString(), mUserPassword.getText().toString(), DEVICE_ID,
				isFirstLogin, createUIEventListener(new EventListener() {
					@Override
					public void onEvent(EventId uri, EventArgs result) {
						// The indicator is stopped before the switch, so it ends on every outcome,
						// including the default failure toast.
						stopLoading();
						UserEventArgs args = ((UserEventArgs) result);
						OperErrorCode errCode = args.getErrCode();
						switch (errCode) {
						case UidInvalid:
							// 用户不存在
							Alert.Toast(getString(R.string.tip_user_name_not_exist));
							break;
						// An unknown user id and an invalid one show the same message.
						case UidNoExist:
							Alert.Toast(getString(R.string.tip_user_name_not_exist));
							break;
						case PasswordError:
							// 密码错误
							Alert.Toast(getString(R.string.tip_user_password_wrong));
							break;
						case NetNotAviable:
							Alert.showNetAvaiable();
							break;
						case Success:
							// On success the account is recorded as a first login, MainActivity
							// opens, and this screen finishes, so Back does not return to it.
							ZaldefenApplication.getInstance().setFirstLogin(mUserAccount.getText().toString());
							Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
							startActivity(intent);
							UserLoginActivity.this.finish();
							break;
						default:
							Alert.Toast(getString(R.string.tip_user_login_fail));
							break;

						}
					}

				}));
		// The indicator starts after the request is issued, and the callback above stops it.
		startLoading();
	}

	/**
	 * The flag picks the target: 0 is the WeChat button with its icon, 1 is Weibo, 2 is QQ, 3 is
	 * the login button and 4 is the register text. ACTION_DOWN applies the pressed look and
	 * ACTION_UP restores the normal one. Other actions, such as move or cancel, change nothing.
	 */
	private boolean changeView(View v, MotionEvent event, int flag) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			switch (flag) {
			case 0:
				mLoginWechatImage.setBackgroundResource(R.drawable.ic_wechat_down);
				v.setBackgroundResource(R.drawable.shape_rounded_btn_down);
				((TextView) v).setTextColor(getResources().getColor(R.color.user_login_bg_color));
				break;
			case 1:
				mLoginWeiboButton.setBackgroundResource(R.drawable.ic_weibo_down);
				break;
			case 2:
				mLoginQQButton.setBackgroundResource(R.drawable.ic_qq_down);
				break;
			case 3:
				((TextView) v).setTextColor(getResources().getColor(R.color.user_login_bg_color));
				v.setBackgroundResource(R.drawable.shape_rounded_btn_down);
				break;
			case 4:
				((TextView) v).setTextColor(getResources().getColor(R.color.user_login_bg_color));
				break;
			default:
				break;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (flag) {
			case 0:
				v.setBackgroundResource(R.drawable.shape_rounded_btn_up);
				((TextView) v).setTextColor(getResources().getColor(R.color.user_text_color));
				mLoginWechatImage.setBackgroundResource(R.drawable.ic_wechat);
				break;
			case 1:
				mLoginWeiboButton.setBackgroundResource(R.drawable.ic_weibo);
				break;
			case 2:
				mLoginQQButton.setBackgroundResource(R.drawable.ic_qq);
				break;
			case 3:
				v.setBackgroundResource(R.drawable.shape_rounded_btn_up);
				((TextView) v).setTextColor(getResources().getColor(R.color.user_text_color));
				break;
			case 4:
				((TextView) v).setTextColor(getResources().getColor(R.color.user_text_color));
				break;
			default:
				break;
			}
		}
		// The touch is never consumed, so the view's own click handling still fires after the
		// style change.
		return false;
	}
}
