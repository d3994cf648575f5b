/*
 * Drives the payment step for goods. It reads the amount, the chosen pay way and the balance from
 * the host UserPaymentActivity, shows them, and waits for a six-character pay password. When the
 * password is complete, verifyPayPwd asks UserLogic to check it. On success the password JSON is
 * RSA-encrypted with the cached public key, stored on both this fragment and the activity, and
 * callPayService dispatches on the pay way. Pay way 0 goes through wxPay, which requests a
 * prepared order from UserLogic and hands the returned fields to the WeChat SDK; pay way 2 lets
 * the activity check the source and then closes it.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.module.PayRequest;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.component.PayPasswordInputView;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseFragment;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.util.Const;
import com.elvarex.common.security.RSACoder;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

public class PayMoneyForGoodsFragment extends BaseFragment {
	private View mView;
	private PayPasswordInputView mPayPassword;
	private TextView mPayAmountView;
	private RelativeLayout mChoosePayWay;
	private ImageView mChoosePayWayImage;
	private TextView mChoosePayWayText;
	private String tradeNo;
	private PayMoneyInfo mPayInfo;
	private User mAssetInfo;
	/**
	 * Read from the host activity in onCreateView and handed back to checkPaySource when paying by
	 * way 2.
	 */
	private int source;
	/**
	 * RSA ciphertext of the password JSON. verifyPayPwd sets it before calling callPayService, and
	 * wxPay copies it into the request, so that order must hold.
	 */
	private String payEncrypt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		mView = inflater.inflate(R.layout.fragment_pay_money_for_goods, container, false);
		
		// These casts require the host to be UserPaymentActivity; any other host throws
		// ClassCastException here. The pay info must already be set on the activity, because its
		// amount and pay way are dereferenced below.
		mPayInfo = (((UserPaymentActivity)this.getActivity()).getmPayMoneyInfo());
		mAssetInfo = (((UserPaymentActivity)this.getActivity()).getmAssetInfo());
		source = (((UserPaymentActivity)this.getActivity()).getSource());
		mChoosePayWay = (RelativeLayout)mView.findViewById(R.id.user_pay_choose_way);
		mChoosePayWayImage = (ImageView)mView.findViewById(R.id.user_pay_choose_way_image);
		mChoosePayWayText = (TextView)mView.findViewById(R.id.user_pay_choose_way_text);
		
		mPayAmountView = (TextView)mView.findViewById(R.id.user_pay_money);
		// Shows the amount as Java prints a number, for example 12.5 rather than 12.50.
		mPayAmountView.setText(""+mPayInfo.getPayMoneyAmount());
		mChoosePayWay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				((UserPaymentActivity)getActivity()).openChoosePayWayFragment();
			}
		});
		
		mPayPassword = (PayPasswordInputView)mView.findViewById(R.id.user_pay_input_password);
		mPayPassword.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// verify once all six digits are entered
				if(s.toString().length() == 6){
					
					// The JSON carries both the typed password and the cached user password. It is
					// kept and encrypted only after the server accepts the password. Any exception
					// is printed and the input is left unchanged.
					try{
						JSONObject j= new JSONObject();
						j.put("pay_pwd", s);
						j.put("encrypt",Cache.getInstance().getUser().getPassWord());
						verifyPayPwd(s.toString(), Cache.getInstance().getUser().getPassWord(), j);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
			
		});
		// Chooses the icon and label from the pay way. Values 0 and 1 use the WeChat and Alipay
		// resources, and 2 shows the change label with the cached bonus balance appended in
		// full-width parentheses. Any other value leaves the layout defaults.
		switch(mPayInfo.getPayWay()){
		case 0:
			mChoosePayWayImage.setImageResource(R.drawable.ic_user_pay_choose_wechat);
			mChoosePayWayText.setText(getString(R.string.pay_way_wechat));
			break;
		
		case 1:
			mChoosePayWayImage.setImageResource(R.drawable.ic_user_pay_choose_alipay);
			mChoosePayWayText.setText(getString(R.string.pay_way_alipay));
			break;
			
		case 2:
			mChoosePayWayImage.setImageResource(R.drawable.ic_user_pay_choose_change);
			mChoosePayWayText.setText(getString(R.string.change_money)+"（"+getString(R.string.change_balance)+mAssetInfo.getBonusBalance()+"）");
			break;
		default:
			break;
		}
		return mView;
	}
	/**
	 * Called only from a successful password check, so payEncrypt is already set. Way 0 starts the
	 * WeChat request, and way 2 passes the stored source to the activity's checkPaySource and then
	 * finishes the activity.
	 */
	private void callPayService(){
		switch(mPayInfo.getPayWay()){
		case 0:
			wxPay();
			break;
		
		case 1:
			break;
			
		case 2:
			//confirm source
			((UserPaymentActivity)this.getActivity()).checkPaySource(source);
			this.getActivity().finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Takes the password as passed in rather than reading the view again, and captures j so the
	 * callback can encrypt it after success. A rejected password only shows a toast; the input is
	 * not cleared here.
	 */
	private void verifyPayPwd(String payPwd, String encrypt, final JSONObject j){
		
		UserLogic logic = (UserLogic)(LogicFactory.self().get(LogicFactory.Type.User));
		logic.verifyPayPwd(payPwd, encrypt, createUIEventListener(new EventListener(){

			@Override
			public void onEvent(EventId id, EventArgs args) {
				StatusEventArgs eventArgs = (StatusEventArgs)args;
				OperErrorCode errCode = eventArgs.getErrCode();
				if(errCode == OperErrorCode.Success){
					try{
						// Uses the public key held in Cache. The result is also copied to the
						// activity's payEncrypt field before callPayService runs.
						payEncrypt = RSACoder.getInstance().encryptByPublicKey(j.toString(), Cache.getInstance().getPublicKey());
					}catch(Exception ex){
						ex.printStackTrace();
					}
					((UserPaymentActivity)getActivity()).payEncrypt = payEncrypt;
					callPayService();

				}else{
					Alert.Toast(getString(R.string.pay_password_error));
				}
			}
			
		}));
	}
	
	private void doCallPayService(CharSequence s){
	}
	
	private void wxPay(){
		PayRequest request = new PayRequest();
		
		request.setPayType("0");

		// Converts the amount to whole cents by multiplying by 100 and truncating in the int cast;
		// for example, 12.5 becomes 1250.
		request.setAmount((int)(mPayInfo.getPayMoneyAmount()*100.0));
		// The description is built from the same amount, with no formatting.
		request.setDescription("充值"+mPayInfo.getPayMoneyAmount()+"元");
		request.setPayEncrypt(payEncrypt);
		
		UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
		logic.paymentRequest(request, createUIEventListener(new EventListener(){

			@Override
			public void onEvent(EventId id, EventArgs args) {
				UserEventArgs eventArgs = (UserEventArgs)args;
				OperErrorCode errCode = eventArgs.getErrCode();
				switch(errCode){
				case Success:
					//处理微信SDK返回参数
					JSONObject jResult = eventArgs.getPayRequestResult();
					PayReq req = new PayReq();
					req.appId = jResult.optString("app_id");
					req.nonceStr = jResult.optString("nonce_str");
					req.partnerId=jResult.optString("partner_id");
					req.prepayId = jResult.optString("prepay_id");
					req.packageValue=jResult.optString("package_value");
					req.timeStamp=jResult.optString("timestamp");
					req.sign=jResult.optString("sign");
					// The trade number is stored in a static application field, so it outlives
					// this fragment.
					Const.Application.tradeNo = jResult.optString("trade_no");
					((UserPaymentActivity)getActivity()).msgApi.sendReq(req);
					
					break;
				default:
					// Every error code other than Success ends in this same toast, and no SDK
					// request is sent.
					Alert.Toast("支付出错");
				}
			}
			
		}));
	}
}
