/*
 * Registers a new account by phone number: the user requests an SMS verification code, enters it
 * with a password and an optional invite code, and submits. Each request goes to the UserLogic
 * instance from LogicFactory, and results come back through EventListener callbacks that read the
 * OperErrorCode from StatusEventArgs. Requesting a code disables the request button until either
 * the request fails or a 60-second CountDownTimer, held in a field, runs out; onDestroy cancels
 * that timer. Submission must pass checkInput first, and doRegister then shows a loading state
 * that its callback ends with stopLoading.
 */
package com.zaldefen.guess.business.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.Logger;
import com.zaldefen.guess.framework.util.StringUtil;

public class UserRegisterActivity extends BaseActivity {
	
	private static Logger logger = new Logger("com.zaldefen.business.ui.UserRegisterActivity");

	private EditText mRegPhone;
	private EditText mRegCode;
	private Button mRegGetCode;
	private EditText mRegPassword;
	private Button mRegSupplement;
	private TextView mRegHadAccount;
	/**
	 * Countdown started only after a successful code request; kept in a field so onDestroy can
	 * cancel it and stop further button updates.
	 */
	private CountDownTimer timer;
	
	private EditText mInviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		
		mRegPhone = (EditText) findViewById(R.id.user_register_phone);
		mRegCode = (EditText) findViewById(R.id.user_register_code);
		mRegGetCode = (Button) findViewById(R.id.user_register_getCode);
		mRegPassword = (EditText) findViewById(R.id.user_register_password);
		mRegSupplement = (Button) findViewById(R.id.user_register_supplement);
		mRegHadAccount = (TextView) findViewById(R.id.user_register_had_account);
		mInviteCode =  (EditText) findViewById(R.id.user_invite_code);
		
		mRegCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mRegCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The code is checked only when the field loses focus: exactly 6 characters sends
				// it to the server with the current phone number, any other non-empty length shows
				// a hint, and an empty field is left alone. For example, "12345" shows
				// tip_user_check_verify_code, while "" shows nothing.
				if (!hasFocus) {
					if (mRegCode.getText().toString().length() == 6) {
						UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
						userLogic.verifyCodeValid(mRegPhone.getText().toString(), mRegCode.getText().toString(), 0,new EventListener() {
							@Override
							public void onEvent(com.zaldefen.guess.framework.event.EventId id, EventArgs args) {
								stopLoading();
								OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
								switch (errCode) {
								case Success:
									break;
								default:
									break;
								}
							}
						});
					} else {
						if (mRegCode.getText().toString().length() > 0) {
							Notification.showNotification(getActivity(), getString(R.string.tip_user_check_verify_code));
						}
					}
				}
			}
		});
		
		mRegPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mRegGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cellNum = mRegPhone.getText().toString();
				// Empty or non-mobile numbers are rejected before any request is made, and the
				// button stays enabled so the user can correct the number and tap again.
				if (StringUtil.isEmpty(cellNum) || !StringUtil.isMobileNum(cellNum)) {
					Notification.showNotification(getActivity(), getResources().getString(R.string.user_illegal_cell_num_msg));
				} else {
					// Disabled before the asynchronous request so repeated taps cannot send
					// several codes; it is re-enabled either by the failure branch of the callback
					// or by the timer's onFinish.
					mRegGetCode.setEnabled(false);
					getVerifyCode();
				}
			}
		});
		
		mRegPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		mRegSupplement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkInput shows its own notification when it fails, so nothing else is needed
				// on that path.
				if (checkInput()) {
					doRegister();
				}
			}
		});
		
		mRegHadAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login screen is started and this one finished, so pressing back from login
				// does not return to registration.
				Intent intent = new Intent(UserRegisterActivity.this, UserLoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Requests an SMS code for the phone number currently in the field, with the listener wrapped
	 * by createUIEventListener. On Success it starts the countdown and tells the user the code was
	 * sent. Any other error code re-enables the button at once and shows the send-failed message.
	 */
	private void getVerifyCode() {
		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		logger.d("Public key is:------*"+userLogic.getPublicKey()+"*--------");
		userLogic.getVerifyCode(mRegPhone.getText().toString(), 0, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(com.zaldefen.guess.framework.event.EventId id, EventArgs args) {
				// 检查获取验证码是否成功
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
				switch (errCode) {
					case Success:
						
						// Runs 60,000 ms with a tick every 1,000 ms. Each tick shows whole seconds
						// left by integer division: 42,300 ms remaining gives 42 followed by
						// verify_code_wait_msg.
						timer = new CountDownTimer(60 * 1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// 倒计时
								mRegGetCode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.verify_code_wait_msg));
							}
							@Override
							public void onFinish() {
								// The button comes back only here, so after a successful send the
								// user must wait the full minute before requesting another code.
								mRegGetCode.setEnabled(true);
								mRegGetCode.setText(getResources().getString(R.string.title_get_verfication_code));
							}
						};
						timer.start();
						Notification.showNotification(getActivity(), getResources().getString(R.string.verify_code_send_success_msg));
						break;
					default:
						mRegGetCode.setEnabled(true);
						Notification.showNotification(getActivity(), getResources().getString(R.string.verify_code_send_failed_msg));
						break;
				}
			}
		}));
	}
	
	/**
	 * Submits phone, password, verification code, device id and invite code, where the invite code
	 * may be empty. startLoading runs after the request is issued, and the callback calls
	 * stopLoading before branching so every outcome clears it. Success opens UserInfoActivity
	 * without finishing this screen; known error codes get their own messages, NetNotAviable goes
	 * to Alert, and anything else gets the generic registration-failed message.
	 */
	private void doRegister() {
		TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission on Android.
		String DEVICE_ID = tm.getDeviceId();
		String inviteCode = mInviteCode.getText().toString();

		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.userRegister(mRegPhone.getText().toString(), mRegPassword.getText().toString(), mRegCode.getText().toString(), DEVICE_ID,inviteCode,createUIEventListener(new EventListener() 
		{
			@Override
			public void onEvent(com.zaldefen.guess.framework.event.EventId id, EventArgs args) {
				stopLoading();
				OperErrorCode errCode = ((StatusEventArgs) args).getErrCode();
				switch (errCode) {
					case Success:
						Intent intent = new Intent(UserRegisterActivity.this, UserInfoActivity.class);
						startActivity(intent);
						break;
					case CellNumExist:
						Notification.showNotification(getActivity(), getResources().getString(R.string.cell_num_already_exist_err_msg));
						break;
					case VerifyCodeExpire:
						Notification.showNotification(getActivity(), getResources().getString(R.string.verify_code_expire_err_msg));
						break;
					case VerifyCodeWrong:
						Notification.showNotification(getActivity(), getResources().getString(R.string.wrong_verify_code_err_msg));
						break;
					case NetNotAviable:
						Alert.showNetAvaiable();					
						break;
					default:
						Notification.showNotification(getActivity(), getString(R.string.tip_user_register_fail));
						break;
				}
			}
		}));
		startLoading();
	}
	
	/**
	 * Checks in order: phone not empty, password not empty, password at least 6 characters. The
	 * first failure marks its field selected, shows a hint and returns false; phone format,
	 * verification code and invite code are not checked here. For example, the password "abc12" (5
	 * characters) gives hint_tip_password_not_long.
	 */
	private boolean checkInput() {
		boolean valid = false;
		String userPhone = mRegPhone.getText().toString();
		String passWord = mRegPassword.getText().toString();

		if (TextUtils.isEmpty(userPhone)) {
			mRegPhone.setSelected(true);
			Notification.showNotification(getActivity(), R.string.hint_tip_account);
		} else if (TextUtils.isEmpty(passWord)) {
			mRegPassword.setSelected(true);
			Notification.showNotification(getActivity(), R.string.hint_tip_password);
		} else if (passWord.length() < 6) {
			mRegPassword.setSelected(true);
			Notification.showNotification(getActivity(), R.string.hint_tip_password_not_long);
		} else {
			valid = true;
		}
		
		return valid;
	}

	@Override
	protected void onDestroy() {
		// timer stays null unless a code request has succeeded during this screen's life.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
}
