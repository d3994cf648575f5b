/*
 * Lets a user apply for verified status as an individual or as an enterprise. A RadioGroup decides
 * which form fragment fills the v_authentication_list container, and the action bar's right-hand
 * layout reads a UserUpgrade from the fragment that matches the checked radio and passes it to
 * applayUpgrade. That method validates the fields required for the chosen type, then the photo and
 * agreement requirements shared by both, and only then sends the request through UserLogic. On
 * success it records an analytics event and closes the screen after a short delay.
 */
package com.zaldefen.guess.business.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.UserUpgrade;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseFragmentActivity;
import com.zaldefen.guess.framework.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class VAuthenticationActivity extends BaseFragmentActivity {

	private RadioGroup vGroup;
	private RadioButton personalRadio;
	private RadioButton enterpriseRadio;
	/**
	 * Each field points at the instance most recently created for its type; every radio switch
	 * creates a fresh fragment and replaces the container with it. vEnterpriseFragment stays null
	 * until the enterprise radio is first chosen.
	 */
	private VPersonalFragment vPersonalFragment;
	private VEnterpriseFragment vEnterpriseFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vauthentication);
	
		initActionBar();
	
		vGroup = (RadioGroup) findViewById(R.id.v_authentication_radio_group);
		personalRadio = (RadioButton) findViewById(R.id.v_authentication_personal_radio);
		enterpriseRadio = (RadioButton) findViewById(R.id.v_authentication_enterprise_radio);
		
		// Personal is the default. It is checked before the listener is attached, so the listener
		// does not fire for it, and the fragment is added explicitly on the next lines instead.
		personalRadio.setChecked(true);
		vPersonalFragment = new VPersonalFragment();
		getFragmentManager().beginTransaction().replace(R.id.v_authentication_list, vPersonalFragment).commit();
		
		vGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.v_authentication_personal_radio:
					vPersonalFragment = new VPersonalFragment();
					getFragmentManager().beginTransaction().replace(R.id.v_authentication_list, vPersonalFragment).commit();
					break;
				case R.id.v_authentication_enterprise_radio:
					vEnterpriseFragment = new VEnterpriseFragment();
					getFragmentManager().beginTransaction().replace(R.id.v_authentication_list, vEnterpriseFragment).commit();
					break;
				default:
					break;
				}
			}
		});
	}

	private void initActionBar() {
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		ImageView back = (ImageView) actionBar.findViewById(R.id.bar_left);
		ImageView barRight = (ImageView) actionBar.findViewById(R.id.bar_right);
		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		LinearLayout operateLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
		
		back.setImageResource(R.drawable.ic_common_back);
		actionBar.setTitle(R.string.mine_v_apply_bar_title);
		
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		operateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because each radio switch reassigns the matching field, the fragment read here
				// is the one currently shown in the container.
				switch (vGroup.getCheckedRadioButtonId()) {
				case R.id.v_authentication_personal_radio:
					applayUpgrade(vPersonalFragment.getFragmentData());
					break;
				case R.id.v_authentication_enterprise_radio:
					applayUpgrade(vEnterpriseFragment.getFragmentData());
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Validates in order and returns at the first failure with a notification. Personal needs real
	 * name, id number, contact phone, email and a user type of at least 1. Enterprise needs real
	 * name, id number, contact person, contact phone and certificate file. Both then need at least
	 * one id photo and the agreement flag. For example, a personal form with every text field
	 * filled but getUserType() of 0 shows apply_vip_type and sends nothing.
	 */
	private void applayUpgrade(UserUpgrade userUpgrade) {
		switch (vGroup.getCheckedRadioButtonId()) {
		case R.id.v_authentication_personal_radio:
			if (StringUtil.isEmpty(userUpgrade.getRealName())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_contact_person_is_empty));
				return;
			} else if (StringUtil.isEmpty(userUpgrade.getIdNumber())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_person_id_num_is_empty));
				return;
			} else if (StringUtil.isEmpty(userUpgrade.getContactPhone())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_contact_phone_is_empty));
				return;
			} else if (StringUtil.isEmpty(userUpgrade.getEmail())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_person_email_is_empty));
				return;
			}
			if (userUpgrade.getUserType() < 1) {
				Notification.showNotification(getActivity(), getString(R.string.apply_vip_type));
				return;
			}
			break;
		case R.id.v_authentication_enterprise_radio:
			if (StringUtil.isEmpty(userUpgrade.getRealName())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_enterprise_name_is_empty));
				return;
			} else if (StringUtil.isEmpty(userUpgrade.getIdNumber())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_enterprise_id_num_is_empty));
				return;
			} else if (StringUtil.isEmpty(userUpgrade.getContactPerson())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_contact_person_is_empty));
				return;
			} else if (StringUtil.isEmpty(userUpgrade.getContactPhone())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_contact_phone_is_empty));
				return;
			} else if (StringUtil.isEmpty(userUpgrade.getCertificateFile())) {
				Notification.showNotification(getActivity(), getString(R.string.apply_certificate_file_is_empty));
				return;
			}
			break;
		default:
			break;
		}
		// A null list and an empty list both count as no photo supplied.
		if (userUpgrade.getIdPhotos() == null || userUpgrade.getIdPhotos().size() == 0) {
			Notification.showNotification(getActivity(), getString(R.string.apply_id_photo_is_empty));
			return;
		}
		if (!userUpgrade.isAgreeDealFlag()) {
			Notification.showNotification(getActivity(), getString(R.string.apply_deal_flag));
			return;
		}
		UserLogic logic = (UserLogic)LogicFactory.self().get(LogicFactory.Type.User);
		logic.applyUpgrade(userUpgrade, createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				UserEventArgs userEventArgs = (UserEventArgs)args;
				OperErrorCode errCode = userEventArgs.getErrCode();
				switch (errCode) {
				case Success:
					// The "vman_request" analytics event is recorded only when the server reports
					// Success.
					MobclickAgent.onEvent(getActivity(), "vman_request");
					Notification.showNotification(getActivity(), getString(R.string.apply_upgrade_success));
					// The background thread sleeps for 1 second so the success notification can be
					// seen before finish() closes the screen.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				// Any other error code leaves the screen open with the same fragment on screen, so
				// the user can resubmit.
				default:
					Notification.showNotification(getActivity(), getString(R.string.apply_upgrade_failure));
					break;
				
				}
			}
		}));
	}
	
}
