/*
 * Resets a forgotten password in two UserLogic requests. The get-code button asks for a verify
 * code for the typed number, and the submit button sends the number, the new password and the
 * code. mResource is read once in onCreate and becomes the action type of the code request. mTimer
 * drives the button's countdown and is cancelled in onDestroy. Submit does not wait for a code
 * request; a wrong or stale code comes back from the server as VerifyCodeWrong or
 * VerifyCodeExpire.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.StringUtil;

/**
 * 找回密码: the phone number gets a verify code, and the code with a new password resets the
 * password through ForgetPasswordProcess. UserLoginActivity opens it with update_password_resource
 * 1, a byte, which is also the action type of the verify code request.
 */
public class PasswordModifyActivity extends BaseActivity {
	private EditText mPhone;
	private EditText mCode;
	private Button mGetCode;
	private EditText mPassword;
	/**
	 * Action type sent with the code request; it is 1 when the intent has no
	 * update_password_resource.
	 */
	private byte mResource;
	/**
	 * Null until the first code is sent, and replaced on every later successful send.
	 */
	private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		mResource = getIntent().getByteExtra("update_password_resource", (byte) 1);
		mPhone = (EditText) findViewById(R.id.password_modify_phone);
		mCode = (EditText) findViewById(R.id.password_modify_code);
		mGetCode = (Button) findViewById(R.id.password_modify_get_code);
		mPassword = (EditText) findViewById(R.id.password_modify_password);

		mGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cellNum = mPhone.getText().toString();
				// An empty number or one that is not a mobile number only shows a notification;
				// the button stays enabled.
				if (StringUtil.isEmpty(cellNum) || !StringUtil.isMobileNum(cellNum)) {
					Notification.showNotification(getActivity(), getString(R.string.user_illegal_cell_num_msg));
				} else {
					// The button is disabled before the request so a second tap cannot send
					// another code while this one is pending. The failure branch or the
					// countdown's end enables it again.
					mGetCode.setEnabled(false);
					getVerifyCode(cellNum);
				}
			}
		});
		findViewById(R.id.password_modify_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					findPassword();
				}
			}
		});
		initActionBar();
	}

	@Override
	protected void onDestroy() {
		// Cancelled so that no tick or finish touches the button after the screen is gone; it is
		// null when no code was ever sent.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		ImageView right = (ImageView) actionBar.findViewById(R.id.bar_right);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		back.setImageResource(R.drawable.ic_common_back);
		// This screen has no right-hand action.
		right.setVisibility(View.INVISIBLE);
		actionBar.setTitle(R.string.title_password_modify);
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * As on the register screen: a 60 s countdown on the button after a code is sent, the button
	 * enabled again at once on failure.
	 */
	private void getVerifyCode(String cellNum) {
		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.getVerifyCode(cellNum, mResource, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				if (((StatusEventArgs) args).getErrCode() == OperErrorCode.Success) {
					mTimer = new CountDownTimer(60 * 1000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// Shows whole seconds left, by integer division: 42 700 ms shows 42
							// followed by the wait text.
							mGetCode.setText(millisUntilFinished / 1000 + getString(R.string.verify_code_wait_msg));
						}

						@Override
						public void onFinish() {
							// After a successful send, the countdown's end is the only thing that
							// brings the button back.
							mGetCode.setEnabled(true);
							mGetCode.setText(getString(R.string.title_get_verfication_code));
						}
					}.start();
					Notification.showNotification(getActivity(), getString(R.string.verify_code_send_success_msg));
				} else {
					mGetCode.setEnabled(true);
					Notification.showNotification(getActivity(), getString(R.string.verify_code_send_failed_msg));
				}
			}
		}));
	}

	/**
	 * Phone, verify code and a new password of at least 6 characters, in this order; only the
	 * first missing one is reported.
	 */
	private boolean checkInput() {
		String password = mPassword.getText().toString();
		// Here the phone is only checked for being non-empty, unlike the get-code button's
		// mobile-number check.
		if (TextUtils.isEmpty(mPhone.getText().toString())) {
			Notification.showNotification(getActivity(), R.string.hint_tip_account);
		} else if (TextUtils.isEmpty(mCode.getText().toString())) {
			Notification.showNotification(getActivity(), R.string.tip_user_check_verify_code);
		} else if (password.length() < 6) {
			Notification.showNotification(getActivity(), R.string.hint_tip_password_not_long);
		} else {
			return true;
		}
		return false;
	}

	private void findPassword() {
		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.findPassword(mPhone.getText().toString(), mPassword.getText().toString(),
				mCode.getText().toString(), createUIEventListener(new EventListener() {
					@Override
					public void onEvent(EventId id, EventArgs args) {
						stopLoading();
						// UidInvalid and UidNoExist share one message. Any code not listed,
						// Unknown included, gets the generic failure text.
						switch (((StatusEventArgs) args).getErrCode()) {
							case Success:
								Alert.Toast(getString(R.string.password_modify_success));
								// The screen closes only on success; every other outcome keeps the
								// input for another try.
								finish();
								break;
							case VerifyCodeExpire:
								Notification.showNotification(getActivity(), getString(R.string.verify_code_expire_err_msg));
								break;
							case VerifyCodeWrong:
								Notification.showNotification(getActivity(), getString(R.string.wrong_verify_code_err_msg));
								break;
							case UidInvalid:
							case UidNoExist:
								Notification.showNotification(getActivity(), getString(R.string.tip_user_name_not_exist));
								break;
							case NetNotAviable:
								Alert.showNetAvaiable();
								break;
							default:
								Notification.showNotification(getActivity(), getString(R.string.password_modify_fail));
								break;
						}
					}
				}));
		// Loading starts after the request is issued, and each callback run begins with
		// stopLoading.
		startLoading();
	}
}
