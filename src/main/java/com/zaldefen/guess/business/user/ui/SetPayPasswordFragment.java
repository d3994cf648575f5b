/*
 * Collects a new pay password twice and, when both entries have at least six characters and match,
 * asks UserLogic to store it. On success it marks the cached user as having a pay password and
 * tells the host UserPaymentActivity to open the payment fragment.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.ui.component.PayPasswordInputView;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.framework.ui.helper.Alert;

public class SetPayPasswordFragment extends BaseFragment {
	private View mView;
	private PayPasswordInputView userPayPasswordEdit;
	private PayPasswordInputView userPayPasswordConfirmEdit;
	private TextView okButton;
	/**
	 * Holds the first entry from the latest tap; this is the value sent to setPaymentPassword.
	 */
	private String pwd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		mView = inflater.inflate(R.layout.fragment_set_pay_password, container, false);
		
		okButton = (TextView)mView.findViewById(R.id.user_pay_ok_button);
		userPayPasswordEdit = (PayPasswordInputView)mView.findViewById(R.id.user_pay_set_password);
		userPayPasswordConfirmEdit = (PayPasswordInputView)mView.findViewById(R.id.user_pay_confirm_password);
		
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				pwd = userPayPasswordEdit.getText().toString();
				// Length is checked before equality, so two short entries get the too-short
				// message even when they differ.
				if(pwd.length() < 6 || userPayPasswordConfirmEdit.getText().toString().length() < 6){
					Alert.Toast(R.string.pay_pwd_to_short);
				} else if(!pwd.equals(userPayPasswordConfirmEdit.getText().toString())){
					Alert.Toast(R.string.pay_pwd_set_err);
				}else{
					UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
					logic.setPaymentPassword(pwd,createUIEventListener(new EventListener(){

						@Override
						public void onEvent(EventId id, EventArgs args) {
							StatusEventArgs eventArgs = (StatusEventArgs)args;
							OperErrorCode errCode = eventArgs.getErrCode();
							// Only success is handled; any other code leaves the form as it is and
							// shows no message.
							if(errCode == OperErrorCode.Success){
								// The cached user is updated here, so the flag holds without
								// fetching the user again.
								Cache.getInstance().getUser().setPayPwdSetted(true);
								((UserPaymentActivity)getActivity()).openPayMoneyForGoodsFragment();
							}
						}
						
					}));
					
				}
			}
		});
		
		return mView;
	}
}
