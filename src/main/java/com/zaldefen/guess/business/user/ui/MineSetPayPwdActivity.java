/*
 * Lets the user set a payment password by typing it twice and submitting it to the user logic. The
 * complete button first checks that both entries have at least six characters, then that they
 * match, and only then sends the password. On a successful reply it marks the cached user as
 * having a payment password, shows a toast and closes the screen. Any other reply shows an error
 * toast and leaves the screen open for another try.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.logic.LogicFactory.Type;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.ui.component.PayPasswordInputView;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;

/**
 * 设置支付密码界面
 */
public class MineSetPayPwdActivity extends BaseActivity {

	private PayPasswordInputView mSetPasswordText;
	private PayPasswordInputView mConfirmText;
	private TextView             mCompleteButton;
	/**
	 * Holds the first entry from the last press of the complete button.
	 */
	private String               pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_set_pay_pwd);
		mSetPasswordText = (PayPasswordInputView) this
				.findViewById(R.id.mine_user_pay_set_password);
		mConfirmText     = (PayPasswordInputView) this
				.findViewById(R.id.mine_user_pay_confirm_password);
		mCompleteButton  = (TextView) this
				.findViewById(R.id.mine_user_pay_ok_button);

		mCompleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				pwd = mSetPasswordText.getText().toString();
				// The length check comes before the match check, so entries "12345" and "123456"
				// report "too short" rather than "mismatch".
				if (pwd.length() < 6 || mConfirmText.getText().toString().length() < 6) {
					Alert.Toast(R.string.pay_pwd_to_short);
				} else if (!pwd.equals(mConfirmText.getText().toString())) {
					Alert.Toast(R.string.pay_pwd_set_err);
				} else {
					UserLogic logic = (UserLogic) LogicFactory.self().get(
							Type.User);
					logic.setPaymentPassword(pwd,createUIEventListener(new EventListener() {
						@Override
						public void onEvent(EventId id, EventArgs data) {
							OperErrorCode errCode = ((StatusEventArgs) data)
									.getErrCode();
							if (errCode == OperErrorCode.Success) {
								// Updating the cached user lets other screens see that a password
								// now exists without asking the server again.
								Cache.getInstance().getUser().setPayPwdSetted(true);
								Alert.Toast(getString(R.string.set_pay_pwd_success));
								// Closing only on success keeps the typed entries on screen after
								// a failure.
								MineSetPayPwdActivity.this.finish();
							} else {
								Alert.Toast(getString(R.string.set_pay_pwd_error));
							}
						}
					}));
				}
			}
		});
		this.initActionBar();
	}

	private void initActionBar() {
		QCActionBar mLayout     = (QCActionBar) this.findViewById(R.id.mine_action_bar);
		ImageView back          = (ImageView) mLayout.findViewById(R.id.bar_left);
		ImageView publish       = (ImageView) mLayout.findViewById(R.id.bar_right);
		LinearLayout mIconLinear = (LinearLayout) mLayout.findViewById(R.id.iconLinear);
		back.setImageResource(R.drawable.ic_common_back);
		// The right-hand icon is hidden, not removed, so the title layout keeps its space.
		publish.setVisibility(View.INVISIBLE);
		TextView title = mLayout.setTitle(R.string.user_set_pay_password);
		mIconLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MineSetPayPwdActivity.this.finish();
			}
		});
	}

}
